/*
 * Robolectric test of the home-screen widget. WidgetProvider draws a header with the weekday, the
 * Hebrew date and the week's title that opens MainActivity, and WidgetService's factory lists
 * subjects not named in userMenuIgnoreList. The rows helper builds a new factory each time and
 * inflates every row, so each call reflects the prefs saved just before it.
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.selnedor.dvarmalchus.core.HebrewDayParser;
import com.selnedor.dvarmalchus.core.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static List<String> rows(Application app) {
        // A new service and factory per call, for widget id 1, so prefs saved between calls are
        // read.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // RemoteViews.apply inflates the row into a real View under a FrameLayout, so
            // tvSubject can be read.
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            rows.add(((TextView) row.findViewById(R.id.tvSubject)).getText().toString());
        }
        return rows;
    }

    @Test
    public void widgetShowsTheDayTheWeekAndTheVisibleSubjects() {
        MainActivity activity = Host.loadedMain(0);
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget_layout);
        TextView title = shadowOf(widgets).getViewFor(id).findViewById(R.id.tvDateWIdget);
        // The expected header is built from the Jerusalem calendar with JewishCalendar and a
        // Hebrew-format HebrewDateFormatter, joined as weekday, date and week title with " - ".
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        JewishCalendar hebrew = new JewishCalendar();
        hebrew.setDate(today);
        HebrewDateFormatter format = new HebrewDateFormatter();
        format.setHebrewFormat(true);
        assertEquals(HebrewDayParser.getHebrewWeekdayName(today.get(Calendar.DAY_OF_WEEK)) + " - " + format.format(hebrew)
                + " - " + Host.thisWeek(activity).getTitle(), title.getText().toString());
        title.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        List<String> rows = rows(app);
        // The default order begins with these two rows, and the third subject appears somewhere in
        // the list.
        assertEquals("דבר מלכות", rows.get(0));
        assertEquals("שיעור שבועי", rows.get(1));
        assertTrue(rows.contains("הלכה יומית"));

        // When all ten subjects are ignored, the factory gives a single placeholder row that is
        // not one of the subjects in the full list.
        PrefsManager.getInstance(app).saveString("userMenuIgnoreList", "[\"דבר מלכות\",\"חומש יומי\",\"תהילים\","
                + "\"תניא יומי\",\"היום יום\",\"רמב\\\"ם 3 פרקים\",\"רמב\\\"ם פרק 1\",\"ספר המצוות\",\"שיעור שבועי\",\"הלכה יומית\"]");
        List<String> none = rows(app);
        assertEquals(1, none.size());
        assertEquals("\u05d0\u05d9\u05df \u05e4\u05e8\u05d9\u05d8\u05d9\u05dd \u05dc\u05d4\u05e6\u05d9\u05d2", none.get(0));
        assertFalse(rows.contains(none.get(0)));

        // Ignoring seven subjects leaves the other three in their default order.
        PrefsManager.getInstance(app).saveString("userMenuIgnoreList", "[\"חומש יומי\",\"תהילים\",\"תניא יומי\","
                + "\"היום יום\",\"רמב\\\"ם 3 פרקים\",\"רמב\\\"ם פרק 1\",\"ספר המצוות\"]");
        assertEquals(Arrays.asList("דבר מלכות", "שיעור שבועי", "הלכה יומית"), rows(app));

        // Germany's locale starts weeks on Monday, yet a second widget must show the same header.
        // The default locale is restored in finally so later code runs under the original one.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            int mondayFirst = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget_layout);
            assertEquals(title.getText().toString(),
                    ((TextView) shadowOf(widgets).getViewFor(mondayFirst).findViewById(R.id.tvDateWIdget)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
