package com.selnedor.dvarmalchus.core;

import java.util.Calendar;

/**
 * Hebrew day names and Hebrew day-of-month numerals.
 */
public class HebrewDayParser {

    /**
     * Calendar.SUNDAY to Calendar.SATURDAY give "ראשון" to "שבת"; any other value gives "".
     */
    public static String getHebrewWeekdayName(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return "ראשון";
            case Calendar.MONDAY:
                return "שני";
            case Calendar.TUESDAY:
                return "שלישי";
            case Calendar.WEDNESDAY:
                return "רביעי";
            case Calendar.THURSDAY:
                return "חמישי";
            case Calendar.FRIDAY:
                return "שישי";
            case Calendar.SATURDAY:
                return "שבת";
            default:
                return "";
        }
    }

    /**
     * Sums the letters of a Hebrew numeral without its punctuation: "כה" gives "25", "טו" gives
     * "15". Other characters count nothing.
     */
    public static String parseHebrewDay(String hebrewDay) {
        String letters = "אבגדהוזחטיכלמנסעפצקרשת";
        int[] values = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 300, 400};
        int day = 0;
        for (char c : hebrewDay.toCharArray()) {
            int i = letters.indexOf(c);
            if (i >= 0) day += values[i];
        }
        return String.valueOf(day);
    }
}
