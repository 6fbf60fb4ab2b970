package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.selnedor.dvarmalchus.core.AppDatabase;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.core.ReadingMode;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.repository.DmRepository;
import com.selnedor.dvarmalchus.services.PlayerService;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What a device, the network and the user do for the app, and Robolectric leaves to the test: the
 * app's servers (the stand-ins of stubs/server), a new process on a device with its id, binding a
 * service to its own binder, the Google sign-in screen, and time passing on the main thread while
 * requests run.
 */
public final class Host {

    public static StubServer server() {
        try {
            return StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new process for the app: Robolectric gives each test a new application but keeps the
     * static state of the app's classes.
     */
    public static void newProcess() {
        reset(AppDatabase.class, "instance", null);
        reset(LocalBroadcastManager.class, "mInstance", null);
        reset(DebouncingOnClickListener.class, "enabled", true);
        for (ReadingMode mode : ReadingMode.values()) mode.setEnabled(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1ce0000000001");
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.selnedor.dvarmalchus.firebaseinitprovider");
    }

    private static PlayerService playerService;

    private static void reset(Class<?> owner, String staticField, Object value) {
        try {
            Field field = owner.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        playerService = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), playerService.onBind(null));
    }

    /** The player service the app is bound to. */
    public static PlayerService playerService() {
        return playerService;
    }

    public static ActivityController<MainActivity> startMain() {
        newProcess();
        server();
        bindPlayerService();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Starts the app on its first run, picks the location at index country of the dialog (0 Israel,
     * 1 abroad) and waits until this week is downloaded and cached.
     */
    public static MainActivity loadedMain(int country) {
        MainActivity activity = startMain().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(country);
        dialog.findViewById(R.id.ok).performClick();
        waitFor("this week's files", () -> thisWeek(activity) != null);
        return activity;
    }

    public static DM thisWeek(Context context) {
        return new DmRepository(context).findByDate(AppUtils.getSundayMidnight(AppUtils.getSundayOfWeek(0)).toString());
    }

    /**
     * Taps the sign-in button and answers as the Google sign-in screen would, with an account whose
     * ID token carries the e-mail and name.
     */
    public static void signIn(MainActivity activity, String email, String name) {
        String claims = "{\"sub\":\"" + email.hashCode() + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        signIn(activity, email, name, "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".c2lnbmF0dXJl");
    }

    public static void signIn(MainActivity activity, String email, String name, String idToken) {
        ((ViewGroup) activity.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = GoogleSignInAccount.zaa(String.valueOf(email.hashCode()), idToken, email, name,
                null, null, null, System.currentTimeMillis() / 1000 + 3600, "account", new HashSet<>());
        Intent answer = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** Posts to the stand-in backend what another device or a past session left there. */
    public static String post(String pathAndQuery, String json) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(server().getBaseUrl() + pathAndQuery))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build();
            return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The subjects of the main list's rows as shown, top to bottom. */
    public static List<String> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvSubject)).getText().toString());
        }
        return rows;
    }

    /** The row of a subject in the main list. */
    public static View row(MainActivity activity, String subject) {
        RecyclerView list = activity.findViewById(R.id.lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvSubject)).getText().toString().equals(subject)) return row;
        }
        throw new AssertionError("no row " + subject + " in " + rows(activity));
    }

    /** Swipes the row out of its list to the side with a finger, as a user does, and lets it settle. */
    public static void swipe(RecyclerView list, View row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, list.getWidth() - 1, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, list.getWidth() * (10 - i) / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 0, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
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
