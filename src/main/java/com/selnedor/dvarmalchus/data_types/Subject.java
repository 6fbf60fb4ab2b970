/*
 * Holds one subject entry (subject, year, parasha, day, user and two flags) for Gson JSON, plus
 * static helpers that convert subject names. English key constants and Hebrew display names are
 * defined side by side. getSubjectConstant translates in either direction, and
 * getShortcutImageResourceId picks a drawable for a Hebrew name. The @Expose fields are the ones
 * Gson reads and writes when it filters on that annotation, so id, which has no annotation, is set
 * only in code.
 */
package com.selnedor.dvarmalchus.data_types;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selnedor.dvarmalchus.R;

/***
 * Encapsulates subject JSON.
 */

public class Subject {

    /**
     * English keys that getSubjectConstant maps to and from the Hebrew names below.
     */
    public static final String DVAR_MALCHUS = "dvar_malchus";
    public static final String CHUMAH = "chumash";
    public static final String TANYA = "tanya";
    public static final String SEFER_HAMIZUT  = "sefer_hamizvut";
    public static final String RAMBAM_ONE   = "rambam_one";
    public static final String RAMBAM_THREE = "rambam_three";
    public static final String TEHILIM = "tehilim";
    public static final String YOMYOM  = "yomyom";


    // Hebrew display names of the subjects

    public static final String HEB_DVAR_MALCHUS = "דבר מלכות";

    public static final String HEB_TANYA = "תניא יומי";
    public static final String HEB_CHUMAH = "חומש יומי";
    public static final String HEB_YOMYOM = "היום יום";

    public static final String HEB_RAMBAM_ONE = "רמב\"ם פרק 1";
    public static final String HEB_RAMBAM_THREE = "רמב\"ם 3 פרקים";
    public static final String HEB_TEHILIM = "תהילים";

    public static final String HEB_SEFER_HAMIZUT = "ספר המצוות";


    // Maps a Hebrew subject name to its shortcut icon; unknown names get the dvar malchus icon
    static public int getShortcutImageResourceId(String subjectHebrew) {
        // A String switch throws NullPointerException on null input. Besides the full names, the
        // short forms "חומש", "תניא" and "יום יום" are also accepted. English keys are not
        // matched, so "tanya" gets the default icon rather than the tanya drawable.
        switch (subjectHebrew) {
            case "חומש":
            case HEB_CHUMAH:
                return R.drawable.chumash;
            case HEB_TEHILIM:
                return R.drawable.tehilim;
            case "תניא":
            case HEB_TANYA:
                return R.drawable.tanya;
            case HEB_YOMYOM:
            case "יום יום":
                return R.drawable.hayomyom;
            case HEB_RAMBAM_THREE:
                return R.drawable.rambam_three;
            case HEB_RAMBAM_ONE:
                return R.drawable.rambam_one;
            case HEB_SEFER_HAMIZUT:
                return R.drawable.shamizvot;
            case HEB_DVAR_MALCHUS:
            default:
                return R.drawable.dvar_malchus;
        }
    }

    /**
     * Despite its parameter name, this method accepts either form and returns the other. For
     * example, "tanya" returns "תניא יומי", and "תניא יומי" returns "tanya". Short forms such as
     * "תניא" also map to a key, but that key maps back to the full name. Null input throws
     * NullPointerException.
     */
    static public String getSubjectConstant(String subjectHebrew) {
        switch (subjectHebrew) {

            // English constants map to their Hebrew names
            case TANYA:
                return HEB_TANYA;
            case DVAR_MALCHUS:
                return HEB_DVAR_MALCHUS;
            case CHUMAH:
                return HEB_CHUMAH;
            case RAMBAM_ONE:
                return HEB_RAMBAM_ONE;
            case RAMBAM_THREE:
                return HEB_RAMBAM_THREE;
            case SEFER_HAMIZUT:
                return HEB_SEFER_HAMIZUT;
            case TEHILIM:
                return HEB_TEHILIM;
            case YOMYOM:
                return HEB_YOMYOM;

            // Hebrew names map to their constants
            case "חומש":
                return CHUMAH;
            case "תניא":
                return TANYA;
            case "חומש יומי":
                return CHUMAH;
            case "דבר מלכות":
                return DVAR_MALCHUS;
            case "תניא יומי":
                return TANYA;
            case "יום יום":
                return YOMYOM;
            case "היום יום":
                return YOMYOM;
            case "רמב\"ם פרק 1":
                return RAMBAM_ONE;
            case "רמב\"ם 3 פרקים":
                return RAMBAM_THREE;
            case "תהילים":
                return TEHILIM;
            case "ספר המצוות":
                return SEFER_HAMIZUT;
        }
        // Any input not listed, such as an unknown subject, is returned unchanged.
        return subjectHebrew;
    }

    @Expose
    @SerializedName("subject")
    private String subject ;

    @Expose
    @SerializedName("year")
    private String year;


    @Expose
    @SerializedName("parasha")
    private String parasha;


    @Expose
    @SerializedName("day")
    private String day;

    /**
     * None of the constructors assigns user, so it comes only from JSON or setUser.
     */
    @Expose
    @SerializedName("user")

    private String user;
    /**
     * Both flags default to false when they are absent from the JSON or never set.
     */
    @Expose
    @SerializedName("deleteFromDB")

    private boolean deleteFromDB;
    @Expose
    @SerializedName("savedOnline")

    private boolean savedOnline;

    private String id;





    /**
     * Leaves every string null and both flags false.
     */
    public Subject() {}





    public Subject(String id, String parasha, String year,
    String day, String subject) {
        this.id = id;

        this.parasha = parasha;
        this.year = year;
        this.day = day;
        this.subject = subject;
    }


    /**
     * Leaves id and user null.
     */
    public Subject(String parasha, String year,
                   String day, String subject) {
        this.parasha = parasha;
        this.year = year;
        this.day = day;
        this.subject = subject;
    }


    /**
     * Subject, id and user all stay null here.
     */
    public Subject( String parasha, String year,
                   String day) {

        this.parasha = parasha;
        this.year = year;
        this.day = day;
    }
























    public String getDay() {
        return day;
    }




    public String getId() {
        return id;
    }


    public String getParasha() {
        return parasha;
    }


    public String getSubject() {
        return subject;
    }


    public String getUser() {
        return user;
    }


    public String getYear() {
        return year;
    }


    public boolean isDeleteFromDB() {
        return deleteFromDB;
    }


    public boolean isSavedOnline() {
        return savedOnline;
    }


    public void setDay(String day) {
        this.day = day;
    }


    /**
     * The flags are plain stored booleans; nothing in this class reads them apart from their
     * getters.
     */
    public void setDeleteFromDB(boolean deleteFromDB) {
        this.deleteFromDB = deleteFromDB;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setParasha(String parasha) {
        this.parasha = parasha;
    }


    public void setSavedOnline(boolean savedOnline) {
        this.savedOnline = savedOnline;
    }


    public void setSubject(String subject) {
        this.subject = subject;
    }


    public void setUser(String user) {
        this.user = user;
    }


    public void setYear(String year) {
        this.year = year;
    }


}
