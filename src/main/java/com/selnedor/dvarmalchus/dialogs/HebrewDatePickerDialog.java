/*
 * Date picker dialog whose title shows the picked Gregorian date as a Jewish date in Hebrew
 * characters. The title is set at construction and again on every date change.
 */
package com.selnedor.dvarmalchus.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishDate;

import java.util.Calendar;

public class HebrewDatePickerDialog extends DatePickerDialog {

    public HebrewDatePickerDialog(Context context, OnDateSetListener onDateSetListener, int years, int months, int days) {
        super(context, onDateSetListener, years, months, days);

        Calendar calendar = Calendar.getInstance();
        // Months are zero-based as in DatePicker, so months 0 is January. The time of day stays at
        // the current time.
        calendar.set(years, months, days);
        JewishDate jewishCal = new JewishCalendar();
        jewishCal.setDate(calendar);
        HebrewDateFormatter jewishDateInfo = new HebrewDateFormatter();
        jewishDateInfo.setHebrewFormat(true);
        // With Hebrew format on, the KosherJava formatter writes day, month and year in Hebrew
        // characters.
        this.setTitle(jewishDateInfo.format(jewishCal));
    }

    @Override
    public void onDateChanged(DatePicker view, int years, int months, int days) {
        super.onDateChanged(view, years, months, days);

        Calendar calendar = Calendar.getInstance();
        calendar.set(years, months, days);
        JewishDate jewishCal = new JewishCalendar();
        jewishCal.setDate(calendar);
        HebrewDateFormatter jewishDateInfo = new HebrewDateFormatter();
        jewishDateInfo.setHebrewFormat(true);
        this.setTitle(jewishDateInfo.format(jewishCal));
    }

}
