/*
 * Holds an installation record mapped to JSON: an id under the key _id, a token, and lists of
 * channels and accounts. The lists start empty, so a record without those keys gives an empty list
 * instead of null. The list setters replace the whole list with the caller's reference.
 */
package com.selnedor.dvarmalchus.data_types;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Installation {

    @Expose
    @SerializedName("_id")
    private String Id;
    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("channels")
    private List<String> channels = new ArrayList<>();

    @Expose
    @SerializedName("accounts")
    private List<String> accounts = new ArrayList<String>();

    /**
     * Returns the stored list itself, so callers adding to it change this record's accounts.
     */
    public List<String> getAccounts() {
        return accounts;
    }

    public List<String> getChannels() {
        return this.channels;
    }

    public String getId() {
        return this.Id;
    }

    public String getToken() {
        return this.token;
    }

    public void setAccounts(List<String> accounts) {
        this.accounts = accounts;
    }

    public void setChannels(List<String> channels){
        this.channels = channels;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setToken(String token){
        this.token = token;
    }
}
