/*
 * Robolectric tests that drive the main activity through its day title, subject list, read marks,
 * dedication strip and sheet, drawer, banners and advertise dialog. Most tests start from a screen
 * the Host helper has loaded, act by clicking views or calling activity callbacks directly, and
 * then poll with a named condition until the background work settles. Tests that point the API at
 * another address through the dvarmalchus.api system property clear the static ApiClient.instance
 * field before and after the change. They also call Host.server() in a finally block, so that
 * cleanup runs even when an assertion fails.
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.selnedor.dvarmalchus.activities.CreditsActivity;
import com.selnedor.dvarmalchus.activities.ExplenationActivity;
import com.selnedor.dvarmalchus.activities.HashlamotActivity;
import com.selnedor.dvarmalchus.activities.SettingsActivity;
import com.selnedor.dvarmalchus.core.ApiClient;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.core.HebrewDayParser;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.dialogs.HebrewDatePickerDialog;
import com.selnedor.dvarmalchus.repository.DmRepository;
import com.yahoo.squidb.sql.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Calendars are taken in the Jerusalem zone, so the expected weekday does not depend on the
     * machine's default zone near midnight.
     */
    private static Calendar today() {
        return Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
    }

    /**
     * The title is read as 'weekday - date', a newline, then the week's title; tests split on ' -
     * ' and on the newline to take it apart.
     */
    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /**
     * More than four rows means the four rows checked by position have appeared, plus at least one
     * more.
     */
    private static void showList(MainActivity activity) {
        Host.signIn(activity, "reader@example.org", "Reader");
        Host.waitFor("the list", () -> Host.rows(activity).size() > 4);
    }

    @Test
    public void dayLoadFollowsTheLocationAndTheNextStartReadsTheCache() {
        // With argument 1, the saved country and a chumash link containing a /us/ segment show
        // that the day load followed the chosen location.
        MainActivity activity = Host.loadedMain(1);
        assertEquals("חוץ לארץ", PrefsManager.getInstance(activity).getUserCountry());
        DM week = Host.thisWeek(activity);
        assertTrue(week.getContent().getContent("chumash", "1").contains("/us/"));
        assertEquals(HebrewDayParser.getHebrewWeekdayName(today().get(Calendar.DAY_OF_WEEK)),
                title(activity).split(" - ")[0]);
        assertTrue(title(activity).endsWith("\n" + week.getTitle()));
        // The loading dialog must exist as a ProgressDialog but no longer be showing, and the
        // rest-of-week spinner must be gone, once the day has loaded.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.restOfWeekProgress).getVisibility());

        // Only the first four rows are compared, so extra subjects after them do not affect this
        // check.
        showList(activity);
        assertEquals(Arrays.asList("דבר מלכות", "שיעור שבועי", "חומש יומי", "תהילים"), Host.rows(activity).subList(0, 4));

        // With the API pointed at a local address the test treats as unreachable, a second
        // activity can show the week's title only by reading what the first start stored.
        ApiClient.instance = null;
        System.setProperty("dvarmalchus.api", "http://127.0.0.1:9");
        try {
            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(title(next).endsWith("\n" + week.getTitle()));
        } finally {
            ApiClient.instance = null;
            Host.server();
        }
    }

    @Test
    public void unreachableServerShowsCheckYourConnection() {
        Host.newProcess();
        Host.bindPlayerService();
        ApiClient.instance = null;
        System.setProperty("dvarmalchus.api", "http://127.0.0.1:9");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Confirming the first dialog lets the start go on; with no server, the toast asking
            // the user to check the connection is then awaited.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            Host.waitFor("the toast", () -> "בדוק חיבור לאינטרנט".equals(ShadowToast.getTextOfLatestToast()));
            // With no data loaded, the next-day arrow does not move to another day; it only shows
            // the initial-download wait toast.
            activity.findViewById(R.id.nextDay).performClick();
            assertEquals("מוריד מידע ראשוני. אנא המתן", ShadowToast.getTextOfLatestToast());
        } finally {
            ApiClient.instance = null;
            Host.server();
        }
    }

    @Test
    public void otherDaysLoadAndWarnThatTheyAreNotToday() {
        MainActivity activity = Host.loadedMain(0);
        // The move to tomorrow is confirmed when the title starts with tomorrow's weekday name
        // followed by the ' - ' separator.
        activity.findViewById(R.id.nextDay).performClick();
        Calendar tomorrow = today();
        tomorrow.add(Calendar.DATE, 1);
        Host.waitFor("tomorrow", () -> title(activity).startsWith(
                HebrewDayParser.getHebrewWeekdayName(tomorrow.get(Calendar.DAY_OF_WEEK)) + " - "));
        // On a day other than today, the dedication strip holds a warning that the shown date is
        // not today.
        assertEquals("שימו לב\u05bf\nזהו לא התאריך של היום הנוכחי",
                ((TextView) activity.findViewById(R.id.inMemoryOf)).getText().toString());
        // The back click is made only after the rest-of-week spinner has been hidden.
        Host.waitFor("the download", () -> activity.findViewById(R.id.restOfWeekProgress).getVisibility() == View.GONE);
        activity.findViewById(R.id.prevDay).performClick();
        Host.waitFor("today", () -> title(activity).startsWith(
                HebrewDayParser.getHebrewWeekdayName(today().get(Calendar.DAY_OF_WEEK)) + " - "));

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_pick_date, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof HebrewDatePickerDialog);
        // The picker's title must equal the date part of the current title, which is the text
        // after ' - ' and before the newline.
        assertEquals(title(activity).split(" - ")[1].split("\n")[0], shadowOf(picker).getTitle().toString());
        // AppUtils.getSundayOfWeek(1) gives the Sunday used as next week; onDateSet is called
        // directly with its year, zero-based month and day, as the dialog would call it.
        Calendar nextWeek = AppUtils.getSundayOfWeek(1);
        activity.onDateSet(null, nextWeek.get(Calendar.YEAR), nextWeek.get(Calendar.MONTH), nextWeek.get(Calendar.DAY_OF_MONTH));
        // The repository is looked up by the string form of that week's Sunday midnight, so the
        // wait ends once that week has been stored.
        String nextSunday = AppUtils.getSundayMidnight(nextWeek).toString();
        Host.waitFor("next week", () -> new DmRepository(activity).findByDate(nextSunday) != null);
        assertTrue(title(activity).endsWith("\n" + new DmRepository(activity).findByDate(nextSunday).getTitle()));
        // One step forward from the picked Sunday must land on Monday.
        activity.findViewById(R.id.nextDay).performClick();
        Host.waitFor("the Monday after", () -> title(activity).startsWith(HebrewDayParser.getHebrewWeekdayName(Calendar.MONDAY) + " - "));

        // The test expects no data to exist for the week that AppUtils.getSundayOfWeek(3) gives,
        // so after picking it the arrows must again answer with the initial-download toast.
        Calendar weekWithoutData = AppUtils.getSundayOfWeek(3);
        activity.onDateSet(null, weekWithoutData.get(Calendar.YEAR), weekWithoutData.get(Calendar.MONTH), weekWithoutData.get(Calendar.DAY_OF_MONTH));
        // The click is inside the condition, so each poll retries it until the arrows answer with
        // the wait toast.
        Host.waitFor("the arrows to load again", () -> {
            activity.findViewById(R.id.nextDay).performClick();
            return "מוריד מידע ראשוני. אנא המתן".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void extrasFollowAListShorterThanTheirPlace() {
        // The ignore list is stored before the screen loads, as a JSON array of subject labels;
        // the quote inside one label is escaped for both Java and JSON.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).saveString("userMenuIgnoreList", "[\"חומש יומי\","
                + "\"תהילים\",\"תניא יומי\",\"היום יום\",\"רמב\\\"ם 3 פרקים\",\"רמב\\\"ם פרק 1\",\"ספר המצוות\"]");
        MainActivity activity = Host.loadedMain(0);
        Host.signIn(activity, "reader@example.org", "Reader");
        // With seven subjects ignored, exactly three rows remain, and the extra subject follows
        // directly after the two fixed rows even though the list is shorter than its usual
        // position.
        Host.waitFor("the list", () -> Host.rows(activity).size() == 3);
        assertEquals(Arrays.asList("דבר מלכות", "שיעור שבועי", "הלכה יומית"), Host.rows(activity));
    }

    @Test
    public void readMarkOfflineIsStoredAndShownAgain() {
        MainActivity activity = Host.loadedMain(0);
        showList(activity);
        // Clearing the active network makes the read mark an offline action, and it must still be
        // written to the local Hashlama table.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        CheckBox read = Host.row(activity, "חומש יומי").findViewById(R.id.cbReaded);
        read.performClick();
        // The AndroidX AlertDialog is awaited as the explanation; it is dismissed and kept so the
        // second click can be checked for not showing a new one.
        Host.waitFor("the explanation", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog explanation = ShadowDialog.getLatestDialog();
        explanation.dismiss();
        // Exactly one row for the chumash subject shows that the mark was stored.
        assertEquals(1, AppDatabase.getInstance(activity).query(Hashlama.class,
                Query.select().where(Hashlama.SUBJECT.eq("chumash"))).getCount());

        activity.findViewById(R.id.nextDay).performClick();
        Host.waitFor("tomorrow", () -> !title(activity).startsWith(
                HebrewDayParser.getHebrewWeekdayName(today().get(Calendar.DAY_OF_WEEK)) + " - "));
        Host.waitFor("the download", () -> activity.findViewById(R.id.restOfWeekProgress).getVisibility() == View.GONE);
        activity.findViewById(R.id.prevDay).performClick();
        // The checkbox is read again after the return trip, so its checked state has to come back
        // from the stored mark and not from the earlier view.
        Host.waitFor("today checked", () -> ((CheckBox) Host.row(activity, "חומש יומי").findViewById(R.id.cbReaded)).isChecked());

        CheckBox again = Host.row(activity, "חומש יומי").findViewById(R.id.cbReaded);
        // Unchecking removes the stored row; since the latest dialog is still the dismissed
        // explanation, no second explanation was shown.
        again.performClick();
        assertEquals(0, AppDatabase.getInstance(activity).query(Hashlama.class,
                Query.select().where(Hashlama.SUBJECT.eq("chumash"))).getCount());
        assertTrue(ShadowDialog.getLatestDialog() == explanation);
    }

    @Test
    public void swipedRowStaysAwayInTheNextList() {
        // The controller is kept so the activity can be paused and resumed later; the first dialog
        // is confirmed here and this week's data is awaited.
        ActivityController<MainActivity> controller = Host.startMain();
        MainActivity activity = controller.get();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Host.waitFor("this week", () -> Host.thisWeek(activity) != null);
        showList(activity);
        RecyclerView list = activity.findViewById(R.id.lv);
        int shown = list.getAdapter().getItemCount();
        // A swipe must drop the row from the adapter at once and from the saved userMenu
        // preference string.
        Host.swipe(list, Host.row(activity, "תהילים"));
        assertEquals(shown - 1, list.getAdapter().getItemCount());
        assertFalse(Host.rows(activity).contains("תהילים"));
        assertFalse(PrefsManager.getInstance(activity).getString("userMenu", "").contains("תהילים"));
        // After a pause and resume the list is awaited again, and the swiped subject must still be
        // missing from it.
        controller.pause().resume();
        Host.waitFor("the next list", () -> Host.rows(activity).size() > 4);
        assertFalse(Host.rows(activity).contains("תהילים"));
    }

    @Test
    public void dedicationFillsTheStripAndTheSheet() {
        MainActivity activity = Host.loadedMain(0);
        TextView strip = activity.findViewById(R.id.inMemoryOf);
        // On today's screen the strip starts with the dedication heading and a newline, while the
        // sheet's text holds the fuller dedication.
        assertTrue(strip.getText().toString().startsWith("השבוע מוקדש\n"));
        assertTrue(((TextView) activity.findViewById(R.id.dedication_more_text)).getText().toString().contains("מוקדש לזכרו"));
        Host.waitFor("the image", () -> ((ImageView) activity.findViewById(R.id.dedication_image)).getDrawable() != null);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet));
        // Each click on the strip toggles the bottom sheet, first to expanded and then back to
        // collapsed.
        strip.performClick();
        Host.waitFor("the sheet open", () -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        strip.performClick();
        Host.waitFor("the sheet closed", () -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Test
    public void configurationShowsTheAdvertiseAndTheUpdateBanner() {
        // The stubserver.androidVersion property is set before the start and cleared in finally,
        // so only this test runs with that version value while the banner is awaited.
        System.setProperty("stubserver.androidVersion", "5.1.0");
        try {
            MainActivity activity = Host.startMain().get();
            Host.waitFor("the banner", () -> activity.findViewById(R.id.tvUpdate).getVisibility() == View.VISIBLE);
            ImageView cover = activity.findViewById(R.id.ivCover);
            Host.waitFor("the advertise image", () -> cover.getDrawable() != null);
            // Clicking the cover must start a view of the advertise link, and clicking the banner
            // must open a market page for the app's own package.
            cover.performClick();
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals("http://www.example.org/dvarmalchus", link.getDataString());
            activity.findViewById(R.id.tvUpdate).performClick();
            assertEquals("market://details?id=com.selnedor.dvarmalchus", shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            System.clearProperty("stubserver.androidVersion");
        }
    }

    @Test
    public void drawerOpensWhatItNamesAndFollowsTheUser() {
        MainActivity activity = Host.startMain().get();
        ShadowDialog.getLatestDialog().dismiss();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Before sign-in, the drawer shows sign-up and hides log-out.
        assertTrue(drawer.getMenu().findItem(R.id.signup).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.logout).isVisible());
        // Each pair holds a menu id and the activity class it must start; the loop compares the
        // started component's class name.
        Object[][] screens = {{R.id.nav_settings, SettingsActivity.class}, {R.id.nav_credit, CreditsActivity.class},
                {R.id.hashlamot, HashlamotActivity.class}, {R.id.nav_contact, ExplenationActivity.class}};
        for (Object[] screen : screens) {
            drawer.getMenu().performIdentifierAction((Integer) screen[0], 0);
            assertEquals(((Class<?>) screen[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Share starts a send intent, and the date item opens the Hebrew date picker instead of
        // starting an activity.
        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        drawer.getMenu().performIdentifierAction(R.id.nav_pick_date, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HebrewDatePickerDialog);

        // After sign-in the two menu items swap visibility, and the drawer header shows the
        // signed-in address.
        Host.signIn(activity, "drawer@example.org", "Drawer");
        Host.waitFor("signed in", () -> drawer.getMenu().findItem(R.id.logout).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.signup).isVisible());
        assertEquals("drawer@example.org", ((TextView) drawer.getHeaderView(0).findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void newMessageShowsTheAdvertiseDialog() {
        Host.newProcess();
        Host.server();
        Host.bindPlayerService();
        // The extras copy what a new-message notification carries, so a fresh start with this
        // intent must show the advertise dialog.
        Intent message = new Intent().putExtra("action", "com.selnedor.dvarmalchus.NEW_MESSAGE")
                .putExtra("title", "שיעור חדש").putExtra("content", "הערב בשמונה").putExtra("link", "example.org/lesson");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, message).setup().get();
        Dialog advertise = null;
        // All shown dialogs are scanned because the advertise dialog need not be the latest one;
        // the last AdvertiseDialog found is kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof com.selnedor.dvarmalchus.core.AdvertiseDialog) advertise = dialog;
        }
        assertNotNull(advertise);
        assertEquals("שיעור חדש", ((TextView) advertise.findViewById(R.id.title)).getText().toString());
        assertEquals("הערב בשמונה", ((TextView) advertise.findViewById(R.id.content)).getText().toString());
        advertise.findViewById(R.id.readMore).performClick();
        assertEquals("http://example.org/lesson", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void serverDateIsSavedAtStart() {
        MainActivity activity = Host.startMain().get();
        Host.waitFor("the server date", () -> PrefsManager.getInstance(activity).getLastServerDate() != null);
        // The saved server date must be within one minute (60,000 ms) of the local clock, in
        // either direction.
        long skew = Math.abs(PrefsManager.getInstance(activity).getLastServerDate().getTime() - new Date().getTime());
        assertTrue(skew < 60_000);
    }
}
