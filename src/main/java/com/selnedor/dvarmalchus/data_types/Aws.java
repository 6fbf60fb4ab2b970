/*
 * Gson model holding two strings, accessKey and secretKey, filled from the JSON keys of the same
 * names and null when a key is absent.
 */
package com.selnedor.dvarmalchus.data_types;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The encrypted bucket credentials of the remote configuration.
 */
public class Aws {
    @SerializedName("accessKey")
    @Expose
    private String accessKey;
    @SerializedName("secretKey")
    @Expose
    private String secretKey;

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
