/*
 * Gson maps a settings JSON object onto this class. Three keys become nested objects, one of them
 * an Advertise, and the other keys stay plain strings. Getters and setters pass values through
 * with no checks, so a key missing from the JSON leaves its field null.
 */
package com.selnedor.dvarmalchus.data_types;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Configurations {
    @SerializedName("aws")
    @Expose
    private Aws aws;

    @SerializedName("inMemoryOf")
    @Expose
    private InMemoryOf inMemoryOf;

    @SerializedName("coverImage")
    @Expose
    private String coverImage;

    @SerializedName("advertise")
    @Expose
    private Advertise advertise;

    @SerializedName("android")
    @Expose
    private String android;

    @SerializedName("ios")
    @Expose
    private String ios;

    public Advertise getAdvertise() {
        return advertise;
    }

    public String getAndroid() {
        return android;
    }

    public Aws getAws() {
        return aws;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public InMemoryOf getInMemoryOf() {
        return inMemoryOf;
    }

    public String getIos() {
        return ios;
    }

    public void setAdvertise(Advertise advertise) {
        this.advertise = advertise;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public void setAws(Aws aws) {
        this.aws = aws;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setInMemoryOf(InMemoryOf inMemoryOf) {
        this.inMemoryOf = inMemoryOf;
    }

    public void setIos(String ios) {
        this.ios = ios;
    }

    @Override
    public String toString() {
        // aws, inMemoryOf and advertise are printed by calling toString on them directly, so all
        // three must be non-null before this runs. The string fields may be null and then print as
        // null.
        return "Configurations{" +
                "aws=" + aws.toString() +
                ", inMemoryOf=" + inMemoryOf.toString() +
                ", coverImage='" + coverImage + '\'' +
                ", advertise=" + advertise.toString() +
                ", android='" + android + '\'' +
                ", ios='" + ios + '\'' +
                '}';
    }
}
