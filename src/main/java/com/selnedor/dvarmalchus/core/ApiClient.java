package com.selnedor.dvarmalchus.core;

import android.util.Log;

import com.selnedor.dvarmalchus.data_types.Configurations;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.FullInMemoryOf;
import com.selnedor.dvarmalchus.data_types.Installation;
import com.selnedor.dvarmalchus.data_types.SimpleRes;
import com.selnedor.dvarmalchus.data_types.Subject;

import h.e0;
import h.z;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.s;
import retrofit2.t;
import retrofit2.y.a.a;

/**
 * Process-wide holder of two Retrofit services, one for the main site and one for S3.
 */
public class ApiClient {
    private ApiService apiService;
    private S3FileApi s3Api;

    public static ApiClient instance;

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
            instance.initServices();
        }
        return instance;
    }

    /**
     * Builds a client with the builder defaults. Each Retrofit instance gets its own client.
     */
    private static z createHttpClient() {
        z.a builder = new z.a();

        return builder.a();
    }

    /**
     * Two Retrofit instances are needed because the base URLs differ. Apart from the base URL,
     * both are set up the same way.
     */
    private void initServices() {
        t.b b = new t.b();

        b.a("https://www.dvarmalchus.co.il");
        b.a(retrofit2.adapter.rxjava.d_2.a());
        b.a (a.a());
        b.a(createHttpClient());

        t retrofit = b.a();
        apiService = retrofit.a(ApiService.class);

        t.b b_s3 = new t.b();
        b_s3.a("https://s3.amazonaws.com");
        b_s3.a(retrofit2.adapter.rxjava.d_2.a());
        b_s3.a (a.a());
        b_s3.a(createHttpClient());

        t retrofit_s3 = b_s3.a();
        s3Api = retrofit_s3.a(S3FileApi.class);
    }

    public k.k_2 getUserHashlamot(final String user, final Callback callback) {
        k.d_2<List<Subject>> service = apiService.getUserHashlamot(user);
        return subscribe(service, callback);
    }

    public k.k_2 signUp(Map<String, Object> signinInfo, final Callback callback) {
        k.d_2<SimpleRes> service = apiService.signUp(signinInfo);
        return subscribe(service, callback);
    }

    public k.k_2 syncHashlamot(Map<String, Object> updatedHashlamot, final Callback callback) {
        k.d_2<SimpleRes> service = apiService.syncHashlamot(updatedHashlamot);
        return subscribe(service, callback);
    }

    /**
     * Unlike the callback-based calls, this returns the request unsubscribed, so the caller
     * chooses threading and handles the response. getCurrentDate and sendForgotPassword work the
     * same way.
     */
    public k.d_2<s<e0>> downloadFile(String s3Access, String filePath) {
        return s3Api.downloadFile(s3Access, filePath);
    }

    /**
     * Every callback-based call funnels through here, so their threading can be changed in one
     * place. The value from subscribing is returned to the caller.
     */
    private <T> k.k_2 subscribe(k.d_2<T> service, final Callback callback) {
        return service.b(k.q.a.e()).a(k.l.b.a.b()).a(toCallback(callback));
    }

    public k.k_2 getDmUs(Map<String, String> params, final Callback callback) {
        k.d_2<List<DM>> service = apiService.getDmUs(params);
        return subscribe(service, callback);
    }

    public k.k_2 getDmIl(Map<String, String> params, final Callback callback) {
        k.d_2<List<DM>> service = apiService.getDmIl(params);
        return subscribe(service, callback);
    }

    public k.k_2 getMainInMemoryOf(String date, Callback callback) {
        k.d_2<FullInMemoryOf> service = apiService.getMainInMemoryOf(date);
        return subscribe(service, callback);
    }

    /**
     * Adapts the three-method subscriber to Callback. Completion is ignored. A null item goes to
     * onFailure with the null itself, so onFailure can receive null.
     */
    private static <T> k.e_2<T> toCallback(final Callback callback) {
        return new k.e_2<T>() {
            @Override
            public void a() {
                //no-op
            }

            @Override
            public void a(Throwable e) {
                callback.onFailure(e);
            }

            @Override
            public void onNext(T t) {
                if (t != null)
                    callback.onSuccess(t);
                else callback.onFailure(t);
            }
        };
    }

    public k.d_2<SimpleRes> getCurrentDate() {
        return apiService.getCurrentDate();
    }

    public k.d_2<Object> sendForgotPassword(final String email) {
        // Wraps the address in a one-entry map under the key "email".
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        return apiService.forgotPassword(params);
    }

    public k.k_2 emailHashlamot(final String user, final Callback callback) {
        k.d_2<SimpleRes> service = apiService.sendEmailHashlamot(user);
        return subscribe(service, callback);
    }

    public k.k_2 getConfigurations(final Callback callback) {
        Log.d("*********************", "get configurations request");
        k.d_2<Configurations> service = apiService.getConfigurations();
        return subscribe(service, callback);
    }

    public k.k_2 saveInstallation(Map<String, String> params, final Callback callback) {
        k.d_2<Installation> service = apiService.saveInstallation(params);
        return subscribe(service, callback);
    }

    public k.k_2 getInMemoryOf(String date, String subject, Callback callback) {
        k.d_2<FullInMemoryOf> service = apiService.getInMemoryOf(date, subject);
        return subscribe(service, callback);
    }

    public k.k_2 signIn(Map<String, Object> signinInfo, Callback callback) {
        k.d_2<SimpleRes> service = apiService.signIn(signinInfo);
        return subscribe(service, callback);
    }
}
