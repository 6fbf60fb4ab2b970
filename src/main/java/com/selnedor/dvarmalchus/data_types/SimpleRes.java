/*
 * Gson model of a server answer: a message string and a nested User with an email and a name, each
 * read from the JSON key of its own name and null when that key is missing.
 */
package com.selnedor.dvarmalchus.data_types;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A server answer: a message, and the user for sign-in.
 */
public class SimpleRes {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("user")
    @Expose
    private User user;

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    public static class User {
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("name")
        @Expose
        private String name;

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }
    }
}
