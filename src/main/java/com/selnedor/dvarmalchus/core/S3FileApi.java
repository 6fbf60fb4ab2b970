package com.selnedor.dvarmalchus.core;

import h.e0;

import retrofit2.s;
import retrofit2.z.p;
import retrofit2.z.t;

/**
 * Requests always use the DvarMalchus folder; filePath fills the {filePath} part of the path.
 */
public interface S3FileApi {

    @retrofit2.z.e_2("/DvarMalchus/{filePath}")
    @t
    @retrofit2.z.i_2({"Host: s3.amazonaws.com","Date:01 Oct 2016 22:24:13 GMT+00:00","x-amz-date:01 Oct 2016 22:24:13 GMT+00:00","Accept-Encoding: gzip"})
    k.d_2<s<e0>> downloadFile(@retrofit2.z.h_2("AWSAccessKeyId") String access, @p("filePath") String filePath);
}
