/*
 * Maps the four JSON keys title, name, image and more onto private strings that only toString
 * exposes.
 */
package com.selnedor.dvarmalchus.data_types;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InMemoryOf {
    @Expose
    @SerializedName("title") private String title;
    @Expose
    @SerializedName("name") private String name;
    @Expose
    @SerializedName("image") private String image;
    @Expose
    @SerializedName("more") private String more;

    /**
     * Builds a debug line such as InMemoryOf{title='T', name='N', image='null', more='null'}; a
     * missing field prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "InMemoryOf{" +
                "title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", more='" + more + '\'' +
                '}';
    }
}
