/*
 * Tests the e-mail login and sign-up screens on their own, after one start of MainActivity. It
 * covers field checks shown as EditText errors, a refused login, password reset, a sign-up that
 * fails on the network and then succeeds, an address already taken, and a trial refused to a new
 * address on a device that already had one. The helpers fill a field, read its error, and read the
 * latest dialog's title, which is null when no dialog was shown. Each test makes its address
 * unique with System.nanoTime.
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.EditText;

import com.google.firebase.firestore.FirebaseFirestore;
import com.selnedor.dvarmalchus.activities.LoginActivity;
import com.selnedor.dvarmalchus.activities.SignUpActivity;
import com.selnedor.dvarmalchus.core.ApiClient;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.Hashlama;
import com.yahoo.squidb.sql.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /** The app as it is before these screens open: started once, so the server's date is known. */
    private static MainActivity started() {
        MainActivity main = Host.startMain().get();
        Host.waitFor("the server date", () -> PrefsManager.getInstance(main).getLastServerDate() != null);
        return main;
    }

    @Test
    public void loginChecksTheFormSignsInAndResetsPasswords() {
        String email = "login-" + System.nanoTime() + "@example.org";
        // Creates the account on the backend first; the login below uses the password "secret" set
        // here.
        Host.post("/signup?name=login&email=" + email + "&password=secret", "");
        started();
        // A mark is stored with no user before login; after login exactly one mark carries this
        // e-mail.
        AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .persist(new Hashlama().setSubject("tanya").setDay("שני").setParasha("נח").setYear("2026"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Both fields fail at once: the address is not valid, and "abc" is too short for the
        // password rule.
        fill(login, R.id.input_email, "not-an-address");
        fill(login, R.id.input_password, "abc");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("הזן כתובת מייל תקינה", error(login, R.id.input_email).toString());
        assertEquals("הזן סיסמא מעל 4 תווים", error(login, R.id.input_password).toString());

        fill(login, R.id.input_email, email);
        // A wrong password for a real account makes the app toast the refusal and close its
        // progress dialog.
        fill(login, R.id.input_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        Host.waitFor("the refusal", () -> "כניסה נכשלה".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Forgot-password checks run in order: an empty address, then an invalid one, then the
        // real one, whose answer arrives as a dialog title.
        fill(login, R.id.input_email, "");
        login.findViewById(R.id.forgot_password).performClick();
        assertEquals("יש להזין מייל", error(login, R.id.input_email).toString());
        fill(login, R.id.input_email, "nobody");
        login.findViewById(R.id.forgot_password).performClick();
        assertEquals("הזן כתובת מייל תקינה", error(login, R.id.input_email).toString());
        fill(login, R.id.input_email, email);
        login.findViewById(R.id.forgot_password).performClick();
        Host.waitFor("the answer", () -> "הסיסמא נשלחה למייל".equals(dialogTitle()));

        fill(login, R.id.input_password, "secret");
        login.findViewById(R.id.btn_login).performClick();
        // The right password finishes the screen with RESULT_OK and saves the mail.
        Host.waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(email, PrefsManager.getInstance(login).getString("userMail", null));
        assertEquals(1, AppDatabase.getInstance(login).query(Hashlama.class,
                Query.select().where(Hashlama.USER.eq(email))).getCount());
    }

    @Test
    public void signUpChecksTheFormAndTheTrial() {
        String email = "signup-" + System.nanoTime() + "@example.org";
        started();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Each field breaks its own rule: a two-character name, an address that is not one, and a
        // two-character password.
        fill(signUp, R.id.input_name, "ab");
        fill(signUp, R.id.input_email, "bad");
        fill(signUp, R.id.input_password, "12");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals("at least 3 characters", error(signUp, R.id.input_name).toString());
        assertEquals("enter a valid email address", error(signUp, R.id.input_email).toString());
        assertEquals("between 4 and 10 alphanumeric characters", error(signUp, R.id.input_password).toString());

        fill(signUp, R.id.input_name, "Reader");
        fill(signUp, R.id.input_email, email);
        fill(signUp, R.id.input_password, "secret");
        // Clearing ApiClient.instance makes the next request build a new client. Here that happens
        // after dvarmalchus.api points elsewhere, so the sign-up request fails.
        ApiClient.instance = null;
        System.setProperty("dvarmalchus.api", "http://127.0.0.1:9");
        try {
            signUp.findViewById(R.id.btn_signup).performClick();
            // After the failure the progress dialog closes and the button is enabled again, so the
            // user can retry.
            Host.waitFor("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(signUp.findViewById(R.id.btn_signup).isEnabled());
        } finally {
            // Clears the client again and calls Host.server() before the retry below, which must
            // reach the backend.
            ApiClient.instance = null;
            Host.server();
        }
        signUp.findViewById(R.id.btn_signup).performClick();
        Host.waitFor("the sign-up", signUp::isFinishing);
        assertEquals("נרשמת בהצלחה", ShadowToast.getTextOfLatestToast());
        assertEquals(email, PrefsManager.getInstance(signUp).getString("userMail", null));
        // A successful sign-up also writes the trial entry in "wl" under the e-mail.
        assertTrue(FirebaseFirestore.getInstance().collection("wl").document(email).get().getResult().exists());

        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fill(again, R.id.input_name, "Reader");
        fill(again, R.id.input_email, email);
        fill(again, R.id.input_password, "secret");
        // The same address is refused the second time as already registered.
        again.findViewById(R.id.btn_signup).performClick();
        Host.waitFor("the refusal", () -> "מייל קיים במערכת. בחר מייל אחר".equals(ShadowToast.getTextOfLatestToast()));

        // An earlier account's entry is bound to this device. The next address on the same device
        // gets the trial-ended dialog and no entry of its own.
        String second = "second-" + email;
        Map<String, Object> earlier = new HashMap<>();
        earlier.put("u", "earlier-" + email);
        earlier.put("udid", Settings.Secure.getString(again.getContentResolver(), Settings.Secure.ANDROID_ID));
        FirebaseFirestore.getInstance().collection("wl").document("earlier-" + email).set(earlier);
        fill(again, R.id.input_email, second);
        again.findViewById(R.id.btn_signup).performClick();
        Host.waitFor("the trial dialog", () -> "נגמרה תקופת הנסיון?".equals(dialogTitle()));
        assertFalse(FirebaseFirestore.getInstance().collection("wl").document(second).get().getResult().exists());

        // The login link opens LoginActivity for a result, and an OK result from it finishes the
        // sign-up screen too.
        again.findViewById(R.id.link_login).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(again).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(again.isFinishing());
    }
}
