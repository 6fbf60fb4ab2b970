/*
 * Holds one JSON record of text values as Gson maps them: each field's @SerializedName gives its
 * JSON key. The fields come in seven-slot groups (chumash, rambam_1, rambam_3, seferm, tanya,
 * tehilim, yomyom) plus a single dvarMalchus value. Callers read a group by number through the
 * int-taking getters, which switch an index of 1 to 7 onto the matching field and return null for
 * any other number. Most groups also have per-slot getters and setters, so one value can be read
 * or replaced without an index. A key missing from the JSON leaves its field null, so any getter
 * may return null.
 */
package com.selnedor.dvarmalchus.data_types;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DMRecords {

    /**
     * Seven chumash slots keyed chumash_1 to chumash_7; getChumash maps index N to chumashN.
     */
    @Expose
    @SerializedName("chumash_1") private String chumash1;
    @Expose
    @SerializedName("chumash_2") private String chumash2;
    @Expose
    @SerializedName("chumash_3") private String chumash3;
    @Expose
    @SerializedName("chumash_4") private String chumash4;
    @Expose
    @SerializedName("chumash_5") private String chumash5;
    @Expose
    @SerializedName("chumash_6") private String chumash6;
    @Expose
    @SerializedName("chumash_7") private String chumash7;
    /**
     * Single value under the key dvarMalchus, outside the numbered groups; it has a getter but no
     * setter, so here it only gets a value from the JSON.
     */
    @Expose
    @SerializedName("dvarMalchus") private String dvarMalchus;
    /**
     * First rambam group, keys rambam_1_1 to rambam_1_7, read by index through getRambamOne.
     */
    @Expose
    @SerializedName("rambam_1_1") private String rambam11;
    @Expose
    @SerializedName("rambam_1_2") private String rambam12;
    @Expose
    @SerializedName("rambam_1_3") private String rambam13;
    @Expose
    @SerializedName("rambam_1_4") private String rambam14;
    @Expose
    @SerializedName("rambam_1_5") private String rambam15;
    @Expose
    @SerializedName("rambam_1_6") private String rambam16;
    @Expose
    @SerializedName("rambam_1_7") private String rambam17;
    /**
     * Second rambam group, keys rambam_3_1 to rambam_3_7, read by index through getRambamThree;
     * the same index therefore picks a different field than in the rambam_1 group.
     */
    @Expose
    @SerializedName("rambam_3_1") private String rambam31;
    @Expose
    @SerializedName("rambam_3_2") private String rambam32;
    @Expose
    @SerializedName("rambam_3_3") private String rambam33;
    @Expose
    @SerializedName("rambam_3_4") private String rambam34;
    @Expose
    @SerializedName("rambam_3_5") private String rambam35;
    @Expose
    @SerializedName("rambam_3_6") private String rambam36;
    @Expose
    @SerializedName("rambam_3_7") private String rambam37;
    /**
     * The seferm slots have no per-slot getters or setters; getSeferM is their only accessor in
     * this class.
     */
    @Expose
    @SerializedName("seferm_1") private String seferm1;
    @Expose
    @SerializedName("seferm_2") private String seferm2;
    @Expose
    @SerializedName("seferm_3") private String seferm3;
    @Expose
    @SerializedName("seferm_4") private String seferm4;
    @Expose
    @SerializedName("seferm_5") private String seferm5;
    @Expose
    @SerializedName("seferm_6") private String seferm6;
    @Expose
    @SerializedName("seferm_7") private String seferm7;
    /**
     * Tanya slots, keys tanya_1 to tanya_7, reachable both by index through getTanya and through
     * the fixed getters.
     */
    @Expose
    @SerializedName("tanya_1") private String tanya1;
    @Expose
    @SerializedName("tanya_2") private String tanya2;
    @Expose
    @SerializedName("tanya_3") private String tanya3;
    @Expose
    @SerializedName("tanya_4") private String tanya4;
    @Expose
    @SerializedName("tanya_5") private String tanya5;
    @Expose
    @SerializedName("tanya_6") private String tanya6;
    @Expose
    @SerializedName("tanya_7") private String tanya7;
    /**
     * Tehilim slots, keys tehilim_1 to tehilim_7, read by index through getTehilim or by the fixed
     * getters.
     */
    @Expose
    @SerializedName("tehilim_1") private String tehilim1;
    @Expose
    @SerializedName("tehilim_2") private String tehilim2;
    @Expose
    @SerializedName("tehilim_3") private String tehilim3;
    @Expose
    @SerializedName("tehilim_4") private String tehilim4;
    @Expose
    @SerializedName("tehilim_5") private String tehilim5;
    @Expose
    @SerializedName("tehilim_6") private String tehilim6;
    @Expose
    @SerializedName("tehilim_7") private String tehilim7;
    /**
     * Yomyom slots, keys yomyom_1 to yomyom_7, read by index through getYomyom or by the fixed
     * getters.
     */
    @Expose
    @SerializedName("yomyom_1") private String yomyom1;
    @Expose
    @SerializedName("yomyom_2") private String yomyom2;
    @Expose
    @SerializedName("yomyom_3") private String yomyom3;
    @Expose
    @SerializedName("yomyom_4") private String yomyom4;
    @Expose
    @SerializedName("yomyom_5") private String yomyom5;
    @Expose
    @SerializedName("yomyom_6") private String yomyom6;
    @Expose
    @SerializedName("yomyom_7") private String yomyom7;


    /**
     * Gson can build the object through this no-argument constructor and then fill the fields from
     * matching keys; until a field is filled or set, it stays null.
     */
    public DMRecords() {
    }

    /**
     * Maps index 1 to 7 onto chumash1 to chumash7. For example, getChumash(4) returns chumash4,
     * while 0, 8 or a negative number matches no case.
     */
    public String getChumash(int d) {
        switch (d) {
            case 1: return this.chumash1;
            case 2: return this.chumash2;
            case 3: return this.chumash3;
            case 4: return this.chumash4;
            case 5: return this.chumash5;
            case 6: return this.chumash6;
            case 7: return this.chumash7;
        }
        // Reached for any index outside 1 to 7. Null therefore means either an index out of range
        // or a key absent from the JSON, and callers cannot tell which.
        return null;
    }

    /**
     * Fixed getter with the same result as getChumash(1); the six after it follow the same pattern
     * for their slots.
     */
    public String getChumash1() {
        return this.chumash1;
    }

    public String getChumash2() {
        return this.chumash2;
    }

    public String getChumash3() {
        return this.chumash3;
    }

    public String getChumash4() {
        return this.chumash4;
    }

    public String getChumash5() {
        return this.chumash5;
    }

    public String getChumash6() {
        return this.chumash6;
    }

    public String getChumash7() {
        return this.chumash7;
    }

    /**
     * Returns the lone dvarMalchus value, or null if the JSON had no such key.
     */
    public String getDvarMalchus() {
        return this.dvarMalchus;
    }

    /**
     * Fixed getters for the rambam_1 group; getRambam11 gives the same value as getRambamOne(1).
     */
    public String getRambam11() {
        return this.rambam11;
    }

    public String getRambam12() {
        return this.rambam12;
    }

    public String getRambam13() {
        return this.rambam13;
    }

    public String getRambam14() {
        return this.rambam14;
    }

    public String getRambam15() {
        return this.rambam15;
    }

    public String getRambam16() {
        return this.rambam16;
    }

    public String getRambam17() {
        return this.rambam17;
    }

    /**
     * Fixed getters for the rambam_3 group; getRambam33 equals getRambamThree(3), not
     * getRambamOne(3).
     */
    public String getRambam31() {
        return this.rambam31;
    }

    public String getRambam32() {
        return this.rambam32;
    }

    public String getRambam33() {
        return this.rambam33;
    }

    public String getRambam34() {
        return this.rambam34;
    }

    public String getRambam35() {
        return this.rambam35;
    }

    public String getRambam36() {
        return this.rambam36;
    }

    public String getRambam37() {
        return this.rambam37;
    }

    /**
     * Index lookup over the rambam_1 group. For example, getRambamOne(2) returns rambam12, and
     * anything outside 1 to 7 falls through to null.
     */
    public String getRambamOne(int d) {
        switch (d) {
            case 1: return this.rambam11;
            case 2: return this.rambam12;
            case 3: return this.rambam13;
            case 4: return this.rambam14;
            case 5: return this.rambam15;
            case 6: return this.rambam16;
            case 7: return this.rambam17;
        }
        return null;
    }

    /**
     * Same switch over the rambam_3 group. For example, getRambamThree(2) returns rambam32, the
     * value read from key rambam_3_2.
     */
    public String getRambamThree(int d) {
        switch (d) {
            case 1: return this.rambam31;
            case 2: return this.rambam32;
            case 3: return this.rambam33;
            case 4: return this.rambam34;
            case 5: return this.rambam35;
            case 6: return this.rambam36;
            case 7: return this.rambam37;
        }
        return null;
    }

    /**
     * Only read path for the seferm values. For example, getSeferM(7) returns seferm7, and indexes
     * outside 1 to 7 give null.
     */
    public String getSeferM(int d) {
        switch (d) {
            case 1: return this.seferm1;
            case 2: return this.seferm2;
            case 3: return this.seferm3;
            case 4: return this.seferm4;
            case 5: return this.seferm5;
            case 6: return this.seferm6;
            case 7: return this.seferm7;
        }
        return null;
    }

    /**
     * For example, getTanya(5) returns tanya5; an out-of-range index returns null rather than
     * throwing.
     */
    public String getTanya(int d) {
        switch (d) {
            case 1: return this.tanya1;
            case 2: return this.tanya2;
            case 3: return this.tanya3;
            case 4: return this.tanya4;
            case 5: return this.tanya5;
            case 6: return this.tanya6;
            case 7: return this.tanya7;
        }
        return null;
    }
    public String getTanya1() {
        return this.tanya1;
    }

    public String getTanya2() {
        return this.tanya2;
    }

    public String getTanya3() {
        return this.tanya3;
    }

    public String getTanya4() {
        return this.tanya4;
    }

    public String getTanya5() {
        return this.tanya5;
    }

    public String getTanya6() {
        return this.tanya6;
    }

    public String getTanya7() {
        return this.tanya7;
    }

    /**
     * For example, getTehilim(1) returns tehilim1; an index outside 1 to 7 returns null.
     */
    public String getTehilim(int d) {
        switch (d) {
            case 1: return this.tehilim1;
            case 2: return this.tehilim2;
            case 3: return this.tehilim3;
            case 4: return this.tehilim4;
            case 5: return this.tehilim5;
            case 6: return this.tehilim6;
            case 7: return this.tehilim7;
        }
        return null;
    }

    public String getTehilim1() {
        return this.tehilim1;
    }

    public String getTehilim2() {
        return this.tehilim2;
    }

    public String getTehilim3() {
        return this.tehilim3;
    }

    public String getTehilim4() {
        return this.tehilim4;
    }

    public String getTehilim5() {
        return this.tehilim5;
    }

    public String getTehilim6() {
        return this.tehilim6;
    }

    public String getTehilim7() {
        return this.tehilim7;
    }

    /**
     * For example, getYomyom(6) returns yomyom6; any other index outside 1 to 7 returns null.
     */
    public String getYomyom(int d) {
        switch (d) {
            case 1: return this.yomyom1;
            case 2: return this.yomyom2;
            case 3: return this.yomyom3;
            case 4: return this.yomyom4;
            case 5: return this.yomyom5;
            case 6: return this.yomyom6;
            case 7: return this.yomyom7;
        }
        return null;
    }

    public String getYomyom1() {
        return this.yomyom1;
    }

    public String getYomyom2() {
        return this.yomyom2;
    }

    public String getYomyom3() {
        return this.yomyom3;
    }

    public String getYomyom4() {
        return this.yomyom4;
    }

    public String getYomyom5() {
        return this.yomyom5;
    }

    public String getYomyom6() {
        return this.yomyom6;
    }

    public String getYomyom7() {
        return this.yomyom7;
    }

    /**
     * Each setter overwrites a single slot with no check, so null is accepted and clears the slot
     * for both the fixed and the index getters.
     */
    public void setChumash1(String chumash1) {
        this.chumash1 = chumash1;
    }

    public void setChumash2(String chumash2) {
        this.chumash2 = chumash2;
    }

    public void setChumash3(String chumash3) {
        this.chumash3 = chumash3;
    }

    public void setChumash4(String chumash4) {
        this.chumash4 = chumash4;
    }

    public void setChumash5(String chumash5) {
        this.chumash5 = chumash5;
    }

    public void setChumash6(String chumash6) {
        this.chumash6 = chumash6;
    }

    public void setChumash7(String chumash7) {
        this.chumash7 = chumash7;
    }

    /**
     * Rambam setters name their parameters after the JSON keys, such as rambam_1_1, but they write
     * the camel-case fields that getRambamOne and getRambamThree read.
     */
    public void setRambam11(String rambam_1_1) {
        this.rambam11 = rambam_1_1;
    }

    public void setRambam12(String rambam_1_2) {
        this.rambam12 = rambam_1_2;
    }

    public void setRambam13(String rambam_1_3) {
        this.rambam13 = rambam_1_3;
    }

    public void setRambam14(String rambam_1_4) {
        this.rambam14 = rambam_1_4;
    }

    public void setRambam15(String rambam_1_5) {
        this.rambam15 = rambam_1_5;
    }

    public void setRambam16(String rambam_1_6) {
        this.rambam16 = rambam_1_6;
    }

    public void setRambam17(String rambam_1_7) {
        this.rambam17 = rambam_1_7;
    }

    public void setRambam31(String rambam_3_1) {
        this.rambam31 = rambam_3_1;
    }

    public void setRambam32(String rambam_3_2) {
        this.rambam32 = rambam_3_2;
    }

    public void setRambam33(String rambam_3_3) {
        this.rambam33 = rambam_3_3;
    }

    public void setRambam34(String rambam_3_4) {
        this.rambam34 = rambam_3_4;
    }

    public void setRambam35(String rambam_3_5) {
        this.rambam35 = rambam_3_5;
    }

    public void setRambam36(String rambam_3_6) {
        this.rambam36 = rambam_3_6;
    }

    public void setRambam37(String rambam_3_7) {
        this.rambam37 = rambam_3_7;
    }

    /**
     * Tanya setters replace one slot each; the change shows in both getTanyaN and getTanya(N).
     */
    public void setTanya1(String tanya_1) {
        this.tanya1 = tanya_1;
    }

    public void setTanya2(String tanya_2) {
        this.tanya2 = tanya_2;
    }

    public void setTanya3(String tanya_3) {
        this.tanya3 = tanya_3;
    }

    public void setTanya4(String tanya_4) {
        this.tanya4 = tanya_4;
    }

    public void setTanya5(String tanya_5) {
        this.tanya5 = tanya_5;
    }

    public void setTanya6(String tanya_6) {
        this.tanya6 = tanya_6;
    }

    public void setTanya7(String tanya_7) {
        this.tanya7 = tanya_7;
    }

    /**
     * Tehilim setters replace one slot each, as seen by getTehilim(N).
     */
    public void setTehilim1(String tehilim_1) {
        this.tehilim1 = tehilim_1;
    }

    public void setTehilim2(String tehilim_2) {
        this.tehilim2 = tehilim_2;
    }

    public void setTehilim3(String tehilim_3) {
        this.tehilim3 = tehilim_3;
    }

    public void setTehilim4(String tehilim_4) {
        this.tehilim4 = tehilim_4;
    }

    public void setTehilim5(String tehilim_5) {
        this.tehilim5 = tehilim_5;
    }

    public void setTehilim6(String tehilim_6) {
        this.tehilim6 = tehilim_6;
    }

    public void setTehilim7(String tehilim_7) {
        this.tehilim7 = tehilim_7;
    }

    /**
     * Yomyom setters replace one slot each, as seen by getYomyom(N).
     */
    public void setYomyom1(String yomyom_1) {
        this.yomyom1 = yomyom_1;
    }

    public void setYomyom2(String yomyom_2) {
        this.yomyom2 = yomyom_2;
    }

    public void setYomyom3(String yomyom_3) {
        this.yomyom3 = yomyom_3;
    }

    public void setYomyom4(String yomyom_4) {
        this.yomyom4 = yomyom_4;
    }

    public void setYomyom5(String yomyom_5) {
        this.yomyom5 = yomyom_5;
    }

    public void setYomyom6(String yomyom_6) {
        this.yomyom6 = yomyom_6;
    }

    public void setYomyom7(String yomyom_7) {
        this.yomyom7 = yomyom_7;
    }

}
