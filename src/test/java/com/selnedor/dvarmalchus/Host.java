package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.ReadingMode;
import com.selnedor.dvarmalchus.services.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What a device and the network do for the app, and Robolectric leaves to the test: the app's
 * servers (the stand-ins of stubs/server), binding a service to its own binder, and time passing
 * on the main thread while requests run.
 */
public final class Host {

    public static StubServer server() {
        try {
            return StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
    }

    /**
     * A new process for the app: Robolectric gives each test a new application but keeps the
     * static state of the app's classes.
     */
    public static void newProcess() {
        try {
            java.lang.reflect.Field database = AppDatabase.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (ReadingMode mode : ReadingMode.values()) mode.setEnabled(true);
    }

    public static ActivityController<MainActivity> startMain() {
        newProcess();
        server();
        bindPlayerService();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Taps the sign-in button and answers as the Google sign-in screen would, with an account whose
     * ID token carries the e-mail and name.
     */
    public static void signIn(MainActivity activity, String email, String name) {
        ((ViewGroup) activity.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String claims = "{\"sub\":\"" + email.hashCode() + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        String idToken = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".c2lnbmF0dXJl";
        GoogleSignInAccount account = GoogleSignInAccount.zaa(String.valueOf(email.hashCode()), idToken, email, name,
                null, null, null, System.currentTimeMillis() / 1000 + 3600, "account", new HashSet<>());
        Intent answer = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** Runs the main looper until the condition holds, for 30 seconds at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
