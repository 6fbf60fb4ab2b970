/*
 * Checks the first-run download of the current week. After the location is chosen, the week is
 * cached under its Sunday key and both today's files and the rest of the week's are on disk. A
 * file missing from the server's bucket stops the download, and the week is not cached until the
 * next load. Files on disk are named by their content paths with "/" turned into "_".
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.repository.DmRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DayLoadTest {

    @Test
    public void firstRunLoadsTodayAndTheWeekAndCachesIt() {
        MainActivity activity = Host.startMain().get();
        Dialog countries = ShadowDialog.getLatestDialog();
        countries.findViewById(R.id.ok).performClick();

        String week = AppUtils.getSundayMidnight(AppUtils.getSundayOfWeek(0)).toString();
        DmRepository cache = new DmRepository(activity);
        Host.waitFor("the week to be cached", () -> cache.findByDate(week) != null);

        DM dm = cache.findByDate(week);
        // Calendar's DAY_OF_WEEK as text, from "1" for Sunday to "7" for Saturday, in Jerusalem
        // time; the week's content is keyed this way.
        String today = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem")).get(Calendar.DAY_OF_WEEK));
        // Each of these five subjects must have today's file on disk.
        for (String key : new String[]{"chumash", "yomyom", "rambam1", "rambam3", "seerm"}) {
            String file = dm.getContent().getContent(key, today).replace("/", "_");
            assertTrue(file, new File(AppUtils.getFilesDirPath(activity) + file).exists());
        }
        // Picks any other day: "2" when today is Sunday, otherwise "1". Its file on disk shows the
        // rest of the week was downloaded too.
        String otherDay = today.equals("1") ? "2" : "1";
        String restOfWeek = dm.getContent().getContent("chumash", otherDay).replace("/", "_");
        assertTrue(new File(AppUtils.getFilesDirPath(activity) + restOfWeek).exists());
        // "/il/" in the path follows from the location chosen in the dialog.
        assertTrue(dm.getContent().getContent("chumash", today).contains("/il/"));
        TextView title = activity.findViewById(R.id.title);
        // The title's last line is the cached week's title.
        assertTrue(title.getText().toString().endsWith("\n" + dm.getTitle()));
    }

    /**
     * The Sunday's dvarmalchus.pdf is renamed away in the bucket before the dialog is confirmed.
     * The app must show the missing key in a toast, hide the rest-of-week progress and cache
     * nothing. A later date pick then reloads the week and caches it.
     */
    @Test
    public void aFileMissingFromTheBucketEndsTheDownloadAndTheNextLoadCachesTheWeek() {
        MainActivity activity = Host.startMain().get();
        Calendar sunday = AppUtils.getSundayOfWeek(0);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The date is formatted in the Sunday calendar's own time zone, so the folder is that
        // Sunday's date rather than the JVM zone's.
        day.setTimeZone(sunday.getTimeZone());
        String key = day.format(sunday.getTime()) + "/il/dvarmalchus.pdf";
        File file = new File("stubs/server/bucket/" + key);
        File away = new File(file.getPath() + ".away");
        // renameTo must succeed, so the file existed before the test.
        assertTrue(file.renameTo(away));
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            Host.waitFor("the failed file", () -> ShadowToast.showedToast(key));
            Host.waitFor("the download to end", () -> activity.findViewById(R.id.restOfWeekProgress).getVisibility() == View.GONE);
            assertNull(Host.thisWeek(activity));
        } finally {
            // Restored in finally, so other tests find the full bucket even when a check fails.
            away.renameTo(file);
        }
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        // onDateSet takes Calendar's month, counted from 0, as a date picker passes it; picking
        // today loads the current week again.
        activity.onDateSet(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        Host.waitFor("the week to be cached", () -> Host.thisWeek(activity) != null);
    }
}
