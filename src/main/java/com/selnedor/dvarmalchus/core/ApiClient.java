/*
 * Wraps the Retrofit interfaces for the app server and the file store behind a lazily created
 * singleton. Most request methods build an Observable from ApiService and pass it to subscribe,
 * which runs the call on a new thread, delivers results on the Android main thread, and adapts
 * them to a Callback's onSuccess and onFailure. A few methods instead return the Observable
 * unsubscribed, so the caller picks threads and handling. Both base URLs can be overridden through
 * the system properties dvarmalchus.api and dvarmalchus.s3.
 */
package com.selnedor.dvarmalchus.core;

import android.util.Log;

import com.selnedor.dvarmalchus.data_types.Configurations;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.FullInMemoryOf;
import com.selnedor.dvarmalchus.data_types.Installation;
import com.selnedor.dvarmalchus.data_types.SimpleRes;
import com.selnedor.dvarmalchus.data_types.Subject;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiClient {
    private ApiService apiService;
    private S3FileApi s3Api;

    /**
     * Public and mutable, so code can replace or reset the instance directly; getInstance only
     * builds one while it is null.
     */
    public static ApiClient instance;

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
            // initServices must run before any request method, since apiService and s3Api stay
            // null until it does.
            instance.initServices();
        }
        return instance;
    }

    /**
     * Each Retrofit gets its own default OkHttpClient, so the two services share no connection
     * pool or interceptors.
     */
    private static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        return builder.build();
    }

    private void initServices() {
        Retrofit.Builder builder = new Retrofit.Builder();

        // The system property wins when set, otherwise the production host is used as Retrofit's
        // required base URL.
        builder.baseUrl(System.getProperty("dvarmalchus.api", "https://www.dvarmalchus.co.il"));
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(createHttpClient());

        Retrofit retrofit = builder.build();
        apiService = retrofit.create(ApiService.class);

        Retrofit.Builder s3Builder = new Retrofit.Builder();
        s3Builder.baseUrl(System.getProperty("dvarmalchus.s3", "https://s3.amazonaws.com"));
        s3Builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        s3Builder.addConverterFactory(GsonConverterFactory.create());
        s3Builder.client(createHttpClient());

        Retrofit s3Retrofit = s3Builder.build();
        s3Api = s3Retrofit.create(S3FileApi.class);
    }

    public Subscription getUserHashlamot(final String user, final Callback callback) {
        Observable<List<Subject>> service = apiService.getUserHashlamot(user);
        return subscribe(service, callback);
    }

    public Subscription signUp(Map<String, Object> signinInfo, final Callback callback) {
        Observable<SimpleRes> service = apiService.signUp(signinInfo);
        return subscribe(service, callback);
    }

    public Subscription syncHashlamot(Map<String, Object> updatedHashlamot, final Callback callback) {
        Observable<SimpleRes> service = apiService.syncHashlamot(updatedHashlamot);
        return subscribe(service, callback);
    }

    /**
     * Not subscribed here: the caller gets a cold Observable and must choose the threads, since
     * reading a streamed body on the main thread would block it.
     */
    public Observable<Response<ResponseBody>> downloadFile(String s3Access, String filePath) {
        return s3Api.downloadFile(s3Access, filePath);
    }

    /**
     * Nothing runs until this subscribe; unsubscribing the returned Subscription stops delivery to
     * the callback. Callback methods run on the main thread, so they may touch views.
     */
    private <T> Subscription subscribe(Observable<T> service, final Callback callback) {
        return service.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(toCallback(callback));
    }

    public Subscription getDmUs(Map<String, String> params, final Callback callback) {
        Observable<List<DM>> service = apiService.getDmUs(params);
        return subscribe(service, callback);
    }

    public Subscription getDmIl(Map<String, String> params, final Callback callback) {
        Observable<List<DM>> service = apiService.getDmIl(params);
        return subscribe(service, callback);
    }

    public Subscription getMainInMemoryOf(String date, Callback callback) {
        Observable<FullInMemoryOf> service = apiService.getMainInMemoryOf(date);
        return subscribe(service, callback);
    }

    /**
     * Retrofit Observables emit one value then complete, so onNext serves as the success path and
     * onCompleted needs no work. Network failures and non-2xx responses arrive in onError. A null
     * item goes to onFailure with null as its argument, so callbacks must accept a null there.
     */
    private static <T> Subscriber<T> toCallback(final Callback callback) {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
                //no-op
            }

            @Override
            public void onError(Throwable e) {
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

    /**
     * Returned unsubscribed, like sendForgotPassword, leaving threading and error handling to the
     * caller.
     */
    public Observable<SimpleRes> getCurrentDate() {
        return apiService.getCurrentDate();
    }

    public Observable<Object> sendForgotPassword(final String email) {
        // The email goes out as the JSON body {"email": ...}, because forgotPassword takes a @Body
        // map that Gson serializes.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        return apiService.forgotPassword(params);
    }

    public Subscription emailHashlamot(final String user, final Callback callback) {
        Observable<SimpleRes> service = apiService.sendEmailHashlamot(user);
        return subscribe(service, callback);
    }

    public Subscription getConfigurations(final Callback callback) {
        Log.d("*********************", "get configurations request");
        Observable<Configurations> service = apiService.getConfigurations();
        return subscribe(service, callback);
    }

    public Subscription saveInstallation(Map<String, String> params, final Callback callback) {
        Observable<Installation> service = apiService.saveInstallation(params);
        return subscribe(service, callback);
    }

    public Subscription getInMemoryOf(String date, String subject, Callback callback) {
        Observable<FullInMemoryOf> service = apiService.getInMemoryOf(date, subject);
        return subscribe(service, callback);
    }

    public Subscription signIn(Map<String, Object> signinInfo, Callback callback) {
        Observable<SimpleRes> service = apiService.signIn(signinInfo);
        return subscribe(service, callback);
    }
}
