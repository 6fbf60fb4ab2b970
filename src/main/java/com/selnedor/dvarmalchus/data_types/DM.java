package com.selnedor.dvarmalchus.data_types;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One week's content record, keyed by its Sunday date.
 */
public class DM implements Serializable {

    @SerializedName("content")
    @Expose
    private DMContent content;
    @SerializedName("_id")
    @Expose
    private String Id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("sunday_date")
    @Expose
    private String sundayDate;
    @SerializedName("records")
    @Expose
    private DMRecords records;
    /**
     * When "extras" is absent from the JSON, this initial empty list stays. An explicit JSON null
     * replaces it with null, which is why callers check getExtras for null.
     */
    @SerializedName("extras")
    @Expose
    public List<Extra> extras = new ArrayList<>();

    /**
     * date has no JSON annotation. It is set through setDate, and DateComparator parses it.
     */
    private String date;

    /**
     * Orders DMs by the date field. The text must have the form Date.toString gives, in any zone
     * (DmRepository stores offsets as "+02").
     */
    public static class DateComparator implements Comparator<DM> {
        @Override
        public int compare(DM dm1, DM dm2) {
            try {
                // A new formatter is made on every call because SimpleDateFormat is not
                // thread-safe. Date.toString writes English day and month names.
                DateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
                Date dateOne = format.parse(dm1.getDate());
                Date dateTwo = format.parse(dm2.getDate());
                return dateOne.compareTo(dateTwo);
            } catch (ParseException e) {
                e.printStackTrace();
                // A date that does not parse ranks before every date that does, and two such dates
                // are equal, so the order is the same whichever way round the two are passed.
                return Boolean.compare(parses(dm1.getDate()), parses(dm2.getDate()));
            }
        }

        private static boolean parses(String date) {
            try {
                new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date);
                return true;
            } catch (ParseException e) {
                return false;
            }
        }
    }

    public DMContent getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public List<Extra> getExtras() {
        return extras;
    }

    public String getId() {
        return Id;
    }

    public DMRecords getRecords() {
        return records;
    }

    public String getSundayDate() {
        return sundayDate;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(DMContent content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExtra(List<Extra> extra) {
        this.extras = extra;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setRecords(DMRecords records) {
        this.records = records;
    }

    public void setSundayDate(String sundayDate) {
        this.sundayDate = sundayDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
