/*
 * Holds a set of text portions that Gson maps from JSON. Each subject has seven numbered slots,
 * and one more text stands alone. getContent picks a value from a subject constant and a dayNumber
 * string, and that is the only way to read the fields.
 */
package com.selnedor.dvarmalchus.data_types;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DMContent {
    /**
     * These values are what getContent's outer switch compares against. They are not JSON keys:
     * SEFER_HAMIZOT, for example, reads the fields mapped from the seferm_ keys.
     */
    public static final String CHUMASH = "chumash";
    public static final String YOMYOM = "yomyom";
    public static final String TANYA = "tanaya";
    public static final String RAMBAM_1 = "rambam1";
    public static final String RAMBAM_3 = "rambam3";
    public static final String SEFER_HAMIZOT = "seerm";
    public static final String TEHILIM = "tehilim";
    public static final String DVAR_MALCHUS = "dvarMalchus";

    /**
     * This has SOURCE retention and no value restriction, so it only marks the parameter in
     * source. The compiler accepts any String for contentType.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface ContentType{}

    /**
     * Key chumash_N fills chumashN, and getContent(CHUMASH, "N") returns it for N from 1 to 7.
     */
    @SerializedName("chumash_1")
    @Expose
    private String chumash1;
    @SerializedName("chumash_2")
    @Expose
    private String chumash2;
    @SerializedName("chumash_3")
    @Expose
    private String chumash3;
    @SerializedName("chumash_4")
    @Expose
    private String chumash4;
    @SerializedName("chumash_5")
    @Expose
    private String chumash5;
    @SerializedName("chumash_6")
    @Expose
    private String chumash6;
    @SerializedName("chumash_7")
    @Expose
    private String chumash7;

    /**
     * This is the only subject with one value rather than seven, so getContent ignores dayNumber
     * for it.
     */
    @SerializedName("dvarMalchus")
    @Expose
    private String dvarMalchus;

    /**
     * Keys rambam_1_N fill rambamOneN, which RAMBAM_1 reads.
     */
    @SerializedName("rambam_1_1")
    @Expose
    private String rambamOne1;
    @SerializedName("rambam_1_2")
    @Expose
    private String rambamOne2;
    @SerializedName("rambam_1_3")
    @Expose
    private String rambamOne3;
    @SerializedName("rambam_1_4")
    @Expose
    private String rambamOne4;
    @SerializedName("rambam_1_5")
    @Expose
    private String rambamOne5;
    @SerializedName("rambam_1_6")
    @Expose
    private String rambamOne6;
    @SerializedName("rambam_1_7")
    @Expose
    private String rambamOne7;

    /**
     * Keys rambam_3_N fill rambamThreeN, which RAMBAM_3 reads.
     */
    @SerializedName("rambam_3_1")
    @Expose
    private String rambamThree1;
    @SerializedName("rambam_3_2")
    @Expose
    private String rambamThree2;
    @SerializedName("rambam_3_3")
    @Expose
    private String rambamThree3;
    @SerializedName("rambam_3_4")
    @Expose
    private String rambamThree4;
    @SerializedName("rambam_3_5")
    @Expose
    private String rambamThree5;
    @SerializedName("rambam_3_6")
    @Expose
    private String rambamThree6;
    @SerializedName("rambam_3_7")
    @Expose
    private String rambamThree7;

    /**
     * Keys seferm_N fill sefermN, which SEFER_HAMIZOT reads.
     */
    @SerializedName("seferm_1")
    @Expose
    private String seferm1;
    @SerializedName("seferm_2")
    @Expose
    private String seferm2;
    @SerializedName("seferm_3")
    @Expose
    private String seferm3;
    @SerializedName("seferm_4")
    @Expose
    private String seferm4;
    @SerializedName("seferm_5")
    @Expose
    private String seferm5;
    @SerializedName("seferm_6")
    @Expose
    private String seferm6;
    @SerializedName("seferm_7")
    @Expose
    private String seferm7;

    /**
     * Keys tanya_N fill tanyaN, which TANYA reads.
     */
    @SerializedName("tanya_1")
    @Expose
    private String tanya1;
    @SerializedName("tanya_2")
    @Expose
    private String tanya2;
    @SerializedName("tanya_3")
    @Expose
    private String tanya3;
    @SerializedName("tanya_4")
    @Expose
    private String tanya4;
    @SerializedName("tanya_5")
    @Expose
    private String tanya5;
    @SerializedName("tanya_6")
    @Expose
    private String tanya6;
    @SerializedName("tanya_7")
    @Expose
    private String tanya7;

    /**
     * Keys tehilim_N fill tehilimN, which TEHILIM reads.
     */
    @SerializedName("tehilim_1")
    @Expose
    private String tehilim1;
    @SerializedName("tehilim_2")
    @Expose
    private String tehilim2;
    @SerializedName("tehilim_3")
    @Expose
    private String tehilim3;
    @SerializedName("tehilim_4")
    @Expose
    private String tehilim4;
    @SerializedName("tehilim_5")
    @Expose
    private String tehilim5;
    @SerializedName("tehilim_6")
    @Expose
    private String tehilim6;
    @SerializedName("tehilim_7")
    @Expose
    private String tehilim7;

    /**
     * Keys yomyom_N fill yomyomN, which YOMYOM reads.
     */
    @SerializedName("yomyom_1")
    @Expose
    private String yomyom1;
    @SerializedName("yomyom_2")
    @Expose
    private String yomyom2;
    @SerializedName("yomyom_3")
    @Expose
    private String yomyom3;
    @SerializedName("yomyom_4")
    @Expose
    private String yomyom4;
    @SerializedName("yomyom_5")
    @Expose
    private String yomyom5;
    @SerializedName("yomyom_6")
    @Expose
    private String yomyom6;
    @SerializedName("yomyom_7")
    @Expose
    private String yomyom7;

    /**
     * A switch on a String compares with equals and throws NullPointerException on null, so
     * contentType must not be null. For example, getContent(TANYA, "3") returns tanya3, and
     * getContent(TANYA, "8") returns null. A null result can also mean the JSON had no such key,
     * and callers cannot tell these cases apart.
     */
    public String getContent(@ContentType String contentType, String dayNumber){
        switch (contentType){
            // This returns before dayNumber is examined, so any dayNumber works here, even null.
            case DVAR_MALCHUS:
                return dvarMalchus;
            case CHUMASH:
                // dayNumber must be exactly one of "1" to "7". Text such as "01" or " 1" matches
                // no case, and a null dayNumber throws NullPointerException for every subject
                // except DVAR_MALCHUS.
                switch (dayNumber){
                    case "1":
                        return chumash1;
                    case "2":
                        return chumash2;
                    case "3":
                        return chumash3;
                    case "4":
                        return chumash4;
                    case "5":
                        return chumash5;
                    case "6":
                        return chumash6;
                    case "7":
                        return chumash7;
                }
                // An unmatched day breaks out of the outer switch and falls through to the final
                // return null. The other subjects below work the same way.
                break;
            case TEHILIM:
                switch (dayNumber){
                    case "1":
                        return tehilim1;
                    case "2":
                        return tehilim2;
                    case "3":
                        return tehilim3;
                    case "4":
                        return tehilim4;
                    case "5":
                        return tehilim5;
                    case "6":
                        return tehilim6;
                    case "7":
                        return tehilim7;
                }
                break;
            case TANYA:
                switch (dayNumber){
                    case "1":
                        return tanya1;
                    case "2":
                        return tanya2;
                    case "3":
                        return tanya3;
                    case "4":
                        return tanya4;
                    case "5":
                        return tanya5;
                    case "6":
                        return tanya6;
                    case "7":
                        return tanya7;
                }
                break;
            case RAMBAM_1:
                switch (dayNumber){
                    case "1":
                        return rambamOne1;
                    case "2":
                        return rambamOne2;
                    case "3":
                        return rambamOne3;
                    case "4":
                        return rambamOne4;
                    case "5":
                        return rambamOne5;
                    case "6":
                        return rambamOne6;
                    case "7":
                        return rambamOne7;
                }
                break;
            case RAMBAM_3:
                switch (dayNumber){
                    case "1":
                        return rambamThree1;
                    case "2":
                        return rambamThree2;
                    case "3":
                        return rambamThree3;
                    case "4":
                        return rambamThree4;
                    case "5":
                        return rambamThree5;
                    case "6":
                        return rambamThree6;
                    case "7":
                        return rambamThree7;
                }
                break;
            case SEFER_HAMIZOT:
                switch (dayNumber){
                    case "1":
                        return seferm1;
                    case "2":
                        return seferm2;
                    case "3":
                        return seferm3;
                    case "4":
                        return seferm4;
                    case "5":
                        return seferm5;
                    case "6":
                        return seferm6;
                    case "7":
                        return seferm7;
                }
                break;
            case YOMYOM:
                switch (dayNumber){
                    case "1":
                        return yomyom1;
                    case "2":
                        return yomyom2;
                    case "3":
                        return yomyom3;
                    case "4":
                        return yomyom4;
                    case "5":
                        return yomyom5;
                    case "6":
                        return yomyom6;
                    case "7":
                        return yomyom7;
                }
                break;
        }

        // Reached for an unknown contentType or a dayNumber outside 1 to 7.
        return null;
    }
}
