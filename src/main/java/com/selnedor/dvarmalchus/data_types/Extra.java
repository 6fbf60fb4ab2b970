/*
 * Carries one JSON item of url, position, type, subject, text colour and a string list arr, each
 * field mapped by its @SerializedName key. It implements Serializable, so Java serialization can
 * write it whole. Only textColor has a setter, while url and arr are public fields that callers
 * can also change directly.
 */
package com.selnedor.dvarmalchus.data_types;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Extra implements Serializable {
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("position")
    private String position;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("subject")
    private String subject;
    @Expose
    @SerializedName("text_color")
    private String textColor;
    /**
     * Starts as an empty list, so an item whose JSON lacks the arr key still yields a list rather
     * than null.
     */
    @Expose
    @SerializedName("arr")
    public List<String> arr = new ArrayList<>();

    public Extra() {
    }

    public List<String> getArr() {
        return arr;
    }

    public String getPosition() {
        return position;
    }

    public String getSubject() {
        return subject;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Lets callers override the colour read from the text_color key after deserialization.
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
