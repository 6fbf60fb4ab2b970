/*
 * Builds the home-screen widget: a list filled by WidgetService and a header showing the Hebrew
 * weekday, the Jewish date and, when one is found, the title of the week's DM record. onUpdate
 * builds the views for each widget id and sets the template intent for list-item taps. It then
 * pushes the views to AppWidgetManager.
 */
package com.selnedor.dvarmalchus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.repository.DmRepository;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishDate;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider extends AppWidgetProvider {



    /**
     * The service intent is turned into its own data Uri because Intent equality ignores extras.
     * This gives each widget id a distinct intent, so the widgets do not share one list factory.
     */
    private RemoteViews buildRemoteViews(Context context, int widgetId) {

        //which layout to show on widget
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        //RemoteViews Service needed to provide adapter for ListView
        Intent svcIntent = new Intent(context, WidgetService.class);
        //passing app widget id to that RemoteViews service
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        //setting a unique Uri to the intent
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        //setting adapter to listview of the widget
        remoteViews.setRemoteAdapter(R.id.listViewWidget, svcIntent);

        // Uses Jerusalem time whatever the device's zone, so near midnight the weekday and date
        // shown can differ from the device's local day.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));

        String hebrewDate = null;
        String dayName = getHebrewDayName(calendar);
        // The Jewish date is derived from this Gregorian calendar, and the Hebrew format prints it
        // in Hebrew characters.
        JewishDate jCalendar = new JewishCalendar();
        jCalendar.setDate(calendar);
        HebrewDateFormatter jdf = new HebrewDateFormatter();
        jdf.setHebrewFormat(true);
        hebrewDate = jdf.format(jCalendar);
        // Looks up the DM stored under the string form of
        // AppUtils.getSundayMidnight(AppUtils.getSundayOfWeek(0)); it is null when no record
        // exists.
        DM dm = new DmRepository(context).findByDate(AppUtils.getSundayMidnight(AppUtils.getSundayOfWeek(0)).toString());
        Intent navigateIntent = new Intent(context, MainActivity.class);
        // A tap on the header opens MainActivity. It shares request code 0 with the list template
        // below, but its intent has no action, so the two PendingIntents stay distinct.
        remoteViews.setOnClickPendingIntent(R.id.tvDateWIdget,
                PendingIntent.getActivity(context,
                        0,
                        navigateIntent,
                        0));
        // With a record, the text reads "weekday - date - title", otherwise just "weekday - date".
        if (dm != null) {
            remoteViews.setTextViewText(R.id.tvDateWIdget, dayName + " - " + hebrewDate + " - " + dm.getTitle());
        } else {
            remoteViews.setTextViewText(R.id.tvDateWIdget, dayName + " - " + hebrewDate);
        }

        return remoteViews;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0, N = appWidgetIds.length; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Build the layout for the App Widget
            RemoteViews views = buildRemoteViews(context, appWidgetId);

            // Clicks on list items launch MainActivity
            Intent appIntentLaunch = new Intent(context, MainActivity.class);
            appIntentLaunch.setAction("widgetShortcut");
            // The action sets this intent apart from the header's. FLAG_UPDATE_CURRENT keeps one
            // PendingIntent and refreshes its extras, and each list item's fill-in intent is
            // merged into this template.
            views.setPendingIntentTemplate(R.id.listViewWidget, PendingIntent.getActivity(context, 0, appIntentLaunch, PendingIntent.FLAG_UPDATE_CURRENT));

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to a Hebrew day name. For example, Calendar.SUNDAY (1) gives the
     * first name, and any value outside SUNDAY to SATURDAY gives an empty string.
     */
    private static String getHebrewDayName(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_WEEK);
        String dayName;
        switch (day) {
            case Calendar.SUNDAY:
                dayName = "ראשון";
                break;
            case Calendar.MONDAY:
                dayName = "שני";
                break;
            case Calendar.TUESDAY:
                dayName = "שלישי";
                break;
            case Calendar.WEDNESDAY:
                dayName = "רביעי";
                break;
            case Calendar.THURSDAY:
                dayName = "חמישי";
                break;
            case Calendar.FRIDAY:
                dayName = "שישי";
                break;
            case Calendar.SATURDAY:
                dayName = "שבת";
                break;
            default:
                dayName = "";
        }
        return dayName;
    }
}
