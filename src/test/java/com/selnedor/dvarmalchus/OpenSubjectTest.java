/*
 * Robolectric tests that tapping a subject row, or starting the app from a shortcut or widget
 * intent, opens the day's file in the viewer that the settings pick. Each test signs in on a
 * loaded main screen and waits for the list. The expected file name comes from this week's content
 * for today's weekday, with slashes turned into underscores. The opened file is found by draining
 * started activities until one appears, checking that it is the built-in reader, and reading its
 * file extra.
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.selnedor.dvarmalchus.activities.MuPDFActivity;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.DM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class OpenSubjectTest {

    /**
     * The Jerusalem-zone weekday number, as a string, is the day key used to look up today's
     * content.
     */
    private static final String TODAY = String.valueOf(
            Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem")).get(Calendar.DAY_OF_WEEK));

    private static MainActivity signedInWithTheWeek() {
        MainActivity activity = Host.loadedMain(0);
        Host.signIn(activity, "open@example.org", "Open");
        Host.waitFor("the list", () -> Host.rows(activity).contains("רמב\"ם פרק 1"));
        return activity;
    }

    /**
     * The stored path uses slashes while the saved file name uses underscores, so a path like
     * a/b.pdf becomes a_b.pdf, and the opened path must end with /a_b.pdf.
     */
    private static String file(MainActivity activity, String key) {
        return Host.thisWeek(activity).getContent().getContent(key, TODAY).replace("/", "_");
    }

    /** The file the next started reader opens, once it is started. */
    private static String openedFile(MainActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Started intents are collected inside the poll because the reader may start only after a
        // download finishes; the first one must be MuPDFActivity.
        List<Intent> started = new ArrayList<>();
        Host.waitFor("the reader", () -> {
            Intent next = shadow.getNextStartedActivity();
            if (next != null) started.add(next);
            return !started.isEmpty();
        });
        assertEquals(MuPDFActivity.class.getName(), started.get(0).getComponent().getClassName());
        return started.get(0).getStringExtra("file");
    }

    @Test
    public void downloadedSubjectOpensInTheReaderTheSettingPicks() {
        MainActivity activity = signedInWithTheWeek();
        Host.row(activity, "חומש יומי").performClick();
        assertTrue(openedFile(activity).endsWith("/" + file(activity, "chumash")));

        // With pdfViewer set to external, the same row starts a plain view intent with the PDF
        // type instead of the built-in reader.
        PrefsManager.getInstance(activity).saveString("pdfViewer", "external");
        Host.row(activity, "חומש יומי").performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void missingFileIsDownloadedFirstThenOpens() {
        MainActivity activity = signedInWithTheWeek();
        String yomyom = file(activity, "yomyom");
        // Deleting the file first makes the row show the preparing dialog, fetch the file and then
        // open it, and the file must exist again afterwards.
        assertTrue(new File(AppUtils.getFilesDirPath(activity) + yomyom).delete());
        Host.row(activity, "היום יום").performClick();
        ProgressDialog preparing = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("מכין קובץ", shadowOf(preparing).getTitle().toString());
        assertTrue(openedFile(activity).endsWith("/" + yomyom));
        assertTrue(new File(AppUtils.getFilesDirPath(activity) + yomyom).exists());

        // With showTanyaWithExplain off, the opened name is the tanya path with regular replaced
        // by regularNoBiur.
        PrefsManager.getInstance(activity).saveBoolean("showTanyaWithExplain", false);
        Host.row(activity, "תניא יומי").performClick();
        assertTrue(openedFile(activity).endsWith("/" + file(activity, "tanaya").replace("regular", "regularNoBiur")));
    }

    @Test
    public void tehilimOpensTheDaysFileOrTheTehilimApp() {
        MainActivity activity = signedInWithTheWeek();
        // The Tehilim files are awaited first; with the default setting the row opens another
        // app's market page.
        Host.waitFor("the Tehilim files", () -> PrefsManager.getInstance(activity).getBoolean("tehilim_downloaded", false));
        Host.row(activity, "תהילים").performClick();
        assertEquals("market://details?id=il.avimak.Tehillim", shadowOf(activity).getNextStartedActivity().getDataString());

        // With tehilim_viewer set to pdf, the row opens the file for the Hebrew day of the month,
        // for example tehilim_5.pdf on the fifth.
        PrefsManager.getInstance(activity).saveString("tehilim_viewer", "pdf");
        Host.row(activity, "תהילים").performClick();
        JewishCalendar hebrew = new JewishCalendar();
        hebrew.setDate(Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem")));
        assertTrue(openedFile(activity).endsWith("/tehilim_" + hebrew.getJewishDayOfMonth() + ".pdf"));
    }

    @Test
    public void rambamOpensForItsResult() {
        MainActivity activity = signedInWithTheWeek();
        Host.row(activity, "רמב\"ם פרק 1").performClick();
        // This row is opened for a result, so its intent is read from the for-result queue with
        // request code 234.
        ShadowActivity.IntentForResult reader = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(234, reader.requestCode);
        assertTrue(reader.intent.getStringExtra("file").endsWith("/" + file(activity, "rambam1")));
    }

    @Test
    public void shortcutsAreTheFirstVisibleSubjectsAndOpenTheirSubject() {
        // The dynamic shortcut ids are compared as sets, so their order does not matter.
        MainActivity activity = signedInWithTheWeek();
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo shortcut : activity.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            ids.add(shortcut.getId());
        }
        assertEquals(new HashSet<>(Arrays.asList("dvar_malchus", "שיעור שבועי", "chumash", "tehilim", "הלכה יומית")), new HashSet<>(ids));

        // A tehilim shortcut opens the same market page as the row, and both the shortcut action
        // and the widget action open chumash in the reader.
        Intent tehilim = new Intent("com.selnedor.dvarmalchus.SHORTCUT").putExtra("subject_to_open", "tehilim");
        MainActivity app = Robolectric.buildActivity(MainActivity.class, tehilim).setup().get();
        assertEquals("market://details?id=il.avimak.Tehillim", shadowOf(app).getNextStartedActivity().getDataString());
        for (String action : new String[]{"com.selnedor.dvarmalchus.SHORTCUT", "widgetShortcut"}) {
            Intent shortcut = new Intent(action).putExtra("subject_to_open", "chumash");
            MainActivity opened = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
            assertTrue(openedFile(opened).endsWith("/" + file(activity, "chumash")));
        }
    }
}
