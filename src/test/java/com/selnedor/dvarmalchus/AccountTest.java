/*
 * Robolectric tests of the account flows, each driving MainActivity through Host: Google sign-in
 * with a token Host builds, trial entries kept in the Firestore collection "wl" under each e-mail,
 * a refused sign-in, a saved mail with no session, log-out, and read marks sent live over a
 * socket. Three helpers read back what the app left behind: a Firestore document, the number of
 * stored Hashlama marks for a subject, and whether any TextView in a view tree shows an exact
 * text. Marks are seeded through Host.post to /syncHashlamot before the app reads them.
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.core.HebrewDayParser;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.selnedor.dvarmalchus.repository.DmRepository;
import com.yahoo.squidb.sql.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reads the task's result at once, without a listener; where the app writes a document
     * asynchronously, tests call this inside Host.waitFor until the document exists.
     */
    private static DocumentSnapshot document(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult();
    }

    /**
     * Counts every stored Hashlama row with this subject, whatever its user, parasha or year, so
     * it covers both marks fetched from the backend and marks the app removes.
     */
    private static int marks(String subject) {
        return AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).query(Hashlama.class,
                Query.select().where(Hashlama.SUBJECT.eq(subject))).getCount();
    }

    /**
     * Depth-first walk of the view tree that returns true at the first TextView whose text equals
     * the given text exactly, so a longer text that contains it does not match. A view that is
     * neither a TextView nor a ViewGroup gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void googleSignInKeepsTheUserFetchesMarksAndStartsTheTrial() throws Exception {
        // System.nanoTime makes the address new on each run, so the backend holds no earlier marks
        // or trial for it.
        String email = "new-" + System.nanoTime() + "@example.org";
        // This mark belongs to another parasha and year and is posted before the app starts. After
        // sign-in marks("tanya") is 1, which shows the app fetches all of the user's marks, not
        // only this week's.
        Host.post("/syncHashlamot", "{\"hashlamot\":\"[{\\\"subject\\\":\\\"tanya\\\",\\\"parasha\\\":\\\"נח\\\",\\\"year\\\":\\\"2026\\\",\\\"day\\\":\\\"שני\\\",\\\"user\\\":\\\"" + email + "\\\"}]\"}");
        MainActivity first = Host.loadedMain(0);
        // Today's weekday name in Jerusalem time is taken before the calendar is moved to
        // Saturday, because setting DAY_OF_WEEK changes the weekday the calendar holds.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
        String day = HebrewDayParser.getHebrewWeekdayName(today.get(Calendar.DAY_OF_WEEK));
        today.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        // The parasha is the last word of this week's title: replaceAll(".* ", "") removes
        // everything up to the last space, so "A B C" gives "C". The year is that of this week's
        // Saturday, so the mark matches the week the list shows and its row should come up
        // checked.
        Host.post("/syncHashlamot", "{\"hashlamot\":\"[{\\\"subject\\\":\\\"yomyom\\\",\\\"parasha\\\":\\\"" + Host.thisWeek(first).getTitle().replaceAll(".* ", "")
                + "\\\",\\\"year\\\":\\\"" + today.get(Calendar.YEAR) + "\\\",\\\"day\\\":\\\"" + day + "\\\",\\\"user\\\":\\\"" + email + "\\\"}]\"}");
        // A second activity, started after the week is cached; its title stays empty until a user
        // signs in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        Host.signIn(activity, email, "New Reader");
        Host.waitFor("the list", () -> activity.findViewById(R.id.lv).getVisibility() == View.VISIBLE && Host.rows(activity).contains("היום יום"));
        // Once the user is signed in, the title begins with today's weekday name followed by " -
        // ".
        assertTrue(((TextView) activity.findViewById(R.id.title)).getText().toString().startsWith(day + " - "));
        Host.waitFor("the fetched mark", () -> ((CheckBox) Host.row(activity, "היום יום").findViewById(R.id.cbReaded)).isChecked());
        // Signing in a new address creates its trial entry in "wl", keyed by the e-mail.
        Host.waitFor("the trial", () -> document("wl", email).exists());
        assertEquals(email, PrefsManager.getInstance(activity).getString("userMail", null));
        assertEquals("New Reader", PrefsManager.getInstance(activity).getString("userName", null));
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.logout).isVisible());
        assertEquals("New Reader", ((TextView) drawer.getHeaderView(0).findViewById(R.id.user_name)).getText().toString());
        assertEquals(1, marks("tanya"));
        assertEquals(1, marks("yomyom"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        long trialEnd = format.parse((String) document("wl", email).get("ed")).getTime();
        long serverDate = PrefsManager.getInstance(activity).getLastServerDate().getTime();
        // The trial end "ed" must lie seven days after the server date the app saved, that is 7 ×
        // 24 × 3600 × 1000 = 604,800,000 ms, within one minute. The format carries minutes only,
        // so up to a minute is lost in parsing.
        assertTrue(Math.abs(trialEnd - serverDate - 7L * 24 * 3600 * 1000) < 60_000);
        // The entry also stores the device's ANDROID_ID, which Host.newProcess sets for each test.
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(device, document("wl", email).get("udid"));

        // Two more launches on the same device after sign-in. The devices document keyed by the
        // e-mail must still list exactly one id, so a repeated launch adds no duplicate.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor("the device", () -> document("devices", email).exists());
        assertEquals(1, ((List<?>) document("devices", email).get("ids")).size());
        // The relaunched activity shows the list straight away for the signed-in user.
        assertTrue(next.findViewById(R.id.lv).getVisibility() == View.VISIBLE);
    }

    /**
     * An earlier account's trial, already past its end and bound to this device, is written first.
     * New addresses signing in on the same device then get an entry with the device but no "ed",
     * so no new trial is granted. The earlier address keeps its own end date unchanged.
     */
    @Test
    public void trialIsLookedUpByEmailThenByDevice() {
        MainActivity activity = Host.loadedMain(0);
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, Object> earlier = new HashMap<>();
        earlier.put("u", "first@example.org");
        earlier.put("ed", "2020-01-01T00:00Z");
        earlier.put("udid", device);
        // The entry uses the keys the app writes: "u" for the e-mail, "ed" for the end and "udid"
        // for the device.
        FirebaseFirestore.getInstance().collection("wl").document("first@example.org").set(earlier);
        Host.signIn(activity, "second@example.org", "Second");
        Host.waitFor("the entry", () -> document("wl", "second@example.org").exists());
        assertNull(document("wl", "second@example.org").get("ed"));
        assertEquals(device, document("wl", "second@example.org").get("udid"));
        // Signs out between sign-ins, so each Host.signIn starts with no Firebase user.
        FirebaseAuth.getInstance().signOut();
        Host.signIn(activity, "third@example.org", "Third");
        Host.waitFor("the third entry", () -> document("wl", "third@example.org").exists());
        assertNull(document("wl", "third@example.org").get("ed"));

        FirebaseAuth.getInstance().signOut();
        Host.signIn(activity, "first@example.org", "First");
        // Waits on the saved mail before the list, so the check on "ed" below runs only after the
        // earlier address's sign-in has been handled.
        Host.waitFor("signed in", () -> "first@example.org".equals(PrefsManager.getInstance(activity).getString("userMail", null)));
        Host.waitFor("the list", () -> activity.findViewById(R.id.lv).getVisibility() == View.VISIBLE);
        assertEquals("2020-01-01T00:00Z", document("wl", "first@example.org").get("ed"));
    }

    /**
     * The app starts without a location choice: the country dialog is dismissed and the week is
     * not awaited, since neither sign-in path here needs it.
     */
    @Test
    public void failedSignInAndSignedOutUserWithSavedMail() {
        MainActivity activity = Host.startMain().get();
        ShadowDialog.getLatestDialog().dismiss();
        // "not-a-token" is not the three dot-separated parts Host builds. Sign-in is refused, the
        // app shows the snackbar text and no current user is kept.
        Host.signIn(activity, "bad@example.org", "Bad", "not-a-token");
        Host.waitFor("the snackbar", () -> shows(activity.getWindow().getDecorView(), "Authentication Failed."));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A saved mail with no Firebase session is the signed-out-with-mail case; the next launch
        // asks the user to sign in again.
        PrefsManager.getInstance(activity).saveString("userMail", "bad@example.org");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().contains("אנא התחברו מחדש"));
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A condition that is always true still runs one idle of the main looper in Host.waitFor,
        // letting the click's posted work run before the check.
        Host.waitFor("the click", () -> true);
        // The positive button starts an activity for result with request code 456.
        assertEquals(456, shadowOf(again).getNextStartedActivityForResult().requestCode);
    }

    /**
     * A mark, the cached week and its downloaded files all exist before log-out. The drawer's
     * log-out item must remove all of them, end the Firebase session, drop the saved mail and
     * switch the menu back to sign-up.
     */
    @Test
    public void logOutClearsTheUsersData() {
        MainActivity activity = Host.loadedMain(0);
        Host.signIn(activity, "leaving@example.org", "Leaving");
        Host.waitFor("the list", () -> activity.findViewById(R.id.lv).getVisibility() == View.VISIBLE);
        AppDatabase.getInstance(activity).persist(new Hashlama().setSubject("chumash").setDay("ראשון").setParasha("נח").setYear("2026"));
        // The file name of the chumash entry for day "1", with "/" replaced by "_" as the app
        // names downloaded files; after log-out this file must be gone.
        String today = Host.thisWeek(activity).getContent().getContent("chumash", "1").replace("/", "_");
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // performIdentifierAction invokes the drawer's item handling directly, and the checks
        // below run right after it without waiting.
        drawer.getMenu().performIdentifierAction(R.id.logout, 0);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(PrefsManager.getInstance(activity).getString("userMail", null));
        assertEquals(0, marks("chumash"));
        assertNull(new DmRepository(activity).getAll());
        assertFalse(new File(AppUtils.getFilesDirPath(activity) + today).exists());
        assertTrue(drawer.getMenu().findItem(R.id.signup).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.logout).isVisible());
    }

    /**
     * A second socket.io client acts as another device of the same user. It hears the app's mark
     * under the event named by the e-mail, and it sends marks of its own on "hashlama" that the
     * app must store and then remove.
     */
    @Test
    public void readMarksSyncLiveOverTheSocket() {
        String email = "live-" + System.nanoTime() + "@example.org";
        MainActivity activity = Host.loadedMain(0);
        Host.signIn(activity, email, "Live");
        Host.waitFor("the list", () -> Host.rows(activity).contains("היום יום"));
        List<String> received = new CopyOnWriteArrayList<>();
        Socket otherDevice;
        try {
            IO.Options options = new IO.Options();
            // forceNew gives this client its own connection rather than one shared within the
            // process.
            options.forceNew = true;
            // The socket address comes from the dvarmalchus.socket system property.
            otherDevice = IO.socket(System.getProperty("dvarmalchus.socket"), options);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        otherDevice.on(email, args -> received.add(String.valueOf(args[0])));
        // "connected" is always the first entry, because the test waits for it before anything
        // sends a mark, so the app's mark lands at index 1.
        otherDevice.on(Socket.EVENT_CONNECT, args -> received.add("connected"));
        otherDevice.connect();
        try {
            Host.waitFor("the other device", () -> received.contains("connected"));
            ((CheckBox) Host.row(activity, "חומש יומי").findViewById(R.id.cbReaded)).performClick();
            Host.waitFor("the mark on the other device", () -> received.size() > 1);
            assertTrue(received.get(1).contains("\"subject\":\"chumash\""));
            // After the relay sends the app's mark back, exactly one chumash row is stored.
            Host.waitFor("the relay's echo stored", () -> marks("chumash") == 1);

            // Template for a mark as another device sends it, with parasha, year, day and
            // deleteFromDB filled in by String.format. A value of true asks the app to delete the
            // matching mark, and false asks it to store one.
            String mark = "{\"subject\":\"yomyom\",\"parasha\":\"%s\",\"year\":\"%s\",\"day\":\"%s\",\"user\":\"" + email + "\",\"deleteFromDB\":%s}";
            String parasha = Host.thisWeek(activity).getTitle().replaceAll(".* ", "");
            Calendar saturday = Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem"));
            saturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            String year = String.valueOf(saturday.get(Calendar.YEAR));
            // The weekday name is the part of the title before " - ", so the mark matches the day
            // the list shows.
            String day = ((TextView) activity.findViewById(R.id.title)).getText().toString().split(" - ")[0];
            otherDevice.emit("hashlama", String.format(mark, parasha, year, day, false));
            Host.waitFor("the mark from the other device", () -> marks("yomyom") == 1);
            // A mark stored from another device also ticks the row on screen.
            Host.waitFor("the row", () -> ((CheckBox) Host.row(activity, "היום יום").findViewById(R.id.cbReaded)).isChecked());
            otherDevice.emit("hashlama", String.format(mark, parasha, year, day, true));
            Host.waitFor("the removal from the other device", () -> marks("yomyom") == 0);
        } finally {
            // Disconnects in finally, so the client does not outlive a failed test.
            otherDevice.disconnect();
        }
    }
}
