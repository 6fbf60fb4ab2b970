/*
 * Declares the app server's HTTP endpoints for Retrofit; each method returns an RxJava Observable
 * that performs the request when subscribed and emits the Gson-decoded body. Parameters travel two
 * ways: @Query and @QueryMap values are appended to the URL, while @Body maps are serialized as a
 * JSON body by the converter ApiClient installs.
 */
package com.selnedor.dvarmalchus.core;

import com.selnedor.dvarmalchus.data_types.Configurations;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.FullInMemoryOf;
import com.selnedor.dvarmalchus.data_types.Installation;
import com.selnedor.dvarmalchus.data_types.SimpleRes;
import com.selnedor.dvarmalchus.data_types.Subject;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

public interface ApiService {

    /**
     * The leading slash resolves each path from the host root, so any path segment in the base URL
     * is dropped.
     */
    @GET("/getAllUserHashlamot")
    Observable<List<Subject>> getUserHashlamot(@Query("user")
                                                     String user);

    /**
     * signUp and signIn are POSTs yet send their map in the query string, not the body.
     */
    @POST("/signup")
    Observable<SimpleRes> signUp(@QueryMap Map<String, Object> params);

    @POST("/signin")
    Observable<SimpleRes> signIn(@QueryMap Map<String, Object> params);

    @GET("/getCurrentDate")
    Observable<SimpleRes> getCurrentDate();

    @POST("/user/forgotPassword")
    Observable<Object> forgotPassword(@Body Map<String, String> params);

    @POST("/gdmUS")
    Observable<List<DM>> getDmUs(@Body Map<String, String> params);

    @POST("/gdmIL")
    Observable<List<DM>> getDmIl(@Body Map<String, String> params);

    @GET("/getMainInMemoryOf")
    Observable<FullInMemoryOf> getMainInMemoryOf(@Query("date") String date);

    @GET("/getInMemoryOf")
    Observable<FullInMemoryOf> getInMemoryOf(@Query("date") String date, @Query("subject") String subject);

    @POST("/saveInstallation")
    Observable<Installation> saveInstallation(@Body Map<String, String> params);

    @GET("/getConfigurations")
    Observable<Configurations> getConfigurations();

    @POST("/syncHashlamot")
    Observable<SimpleRes> syncHashlamot(@Body Map<String, Object> params);

    /**
     * The parameter named user is sent as the email query parameter.
     */
    @POST("/emailHashlamot")
    Observable<SimpleRes> sendEmailHashlamot(@Query("email") String user);

}
