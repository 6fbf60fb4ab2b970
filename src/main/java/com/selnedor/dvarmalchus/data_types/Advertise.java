/*
 * Holds one advertisement's image, link, title, body text and read-more label. Gson fills it from
 * the advertise key of Configurations, or the constructor builds it. Only the image and link can
 * be changed after construction.
 */
package com.selnedor.dvarmalchus.data_types;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Advertise {
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("link")
    @Expose
    private String link;

    @SerializedName("title")
    @Expose
    private String title;
    private String content;
    private String readMoreText;

    public Advertise(String image, String link, String title,String content,String readMoreText) {
        this.image = image;
        this.link = link;
        this.title = title;
        this.content = content;
        this.readMoreText = readMoreText;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getReadMoreText() {
        return readMoreText;
    }

    public String getTitle() {
        return title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "Advertise{" +
                "image='" + image + '\'' +
                ", link='" + link + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", readMoreText='" + readMoreText + '\'' +
                '}';
    }
}
