/*
 * Streams a file from the DvarMalchus folder of the file store; @Streaming leaves the body
 * unbuffered, so the caller reads it incrementally and must close it. The access id travels in the
 * AWSAccessKeyId header.
 */
package com.selnedor.dvarmalchus.core;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import rx.Observable;

public interface S3FileApi {

    @GET("/DvarMalchus/{filePath}")
    @Streaming
    @Headers({"Host: s3.amazonaws.com","Date:01 Oct 2016 22:24:13 GMT+00:00","x-amz-date:01 Oct 2016 22:24:13 GMT+00:00","Accept-Encoding: gzip"})
    Observable<Response<ResponseBody>> downloadFile(@Header("AWSAccessKeyId") String access, @Path("filePath") String filePath);
}
