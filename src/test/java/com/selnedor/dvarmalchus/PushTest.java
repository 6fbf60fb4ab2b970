/*
 * Robolectric tests for how the app's Firebase messaging service handles data pushes. Each push
 * wraps a JSON string under the message key. The tests check the notification posted, the intent
 * that notification opens, and what the main screen shows when started with that intent. Other
 * cases cover the delete-local-data action, the new-version notification and its response to
 * ringer mode, pushes with no data or no action, and saving a new token.
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.selnedor.dvarmalchus.core.AdvertiseDialog;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.core.HashlamotDatabase;
import com.selnedor.dvarmalchus.fcm.MyFirebaseMessagingService;
import com.selnedor.dvarmalchus.repository.DmRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Hands the app's messaging service a push, as Firebase would deliver it. */
    private static MyFirebaseMessagingService push(String message) {
        // A fresh service is created for each push and called directly; a null message leaves the
        // data map empty.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        RemoteMessage.Builder builder = new RemoteMessage.Builder("dvarmalchus@fcm.googleapis.com");
        if (message != null) builder.addData("message", message);
        service.onMessageReceived(builder.build());
        return service;
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void newMessageNotifiesAndShowsTheAdvertise() {
        MainActivity activity = Host.startMain().get();
        push("{\"action\":\"com.selnedor.dvarmalchus.NEW_MESSAGE\",\"title\":\"שיעור\",\"message\":\"הערב\",\"content\":\"בבית הכנסת\",\"link\":\"example.org\"}");
        // A new-message push posts notification id 1, and its content intent opens MainActivity
        // with the same action extra.
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals("שיעור", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("com.selnedor.dvarmalchus.NEW_MESSAGE", opens.getStringExtra("action"));
        // With the main screen already running, the push also leads to an advertise dialog, which
        // is awaited by polling.
        Host.waitFor("the advertise", () -> ShadowDialog.getLatestDialog() instanceof AdvertiseDialog);
        Dialog advertise = ShadowDialog.getLatestDialog();
        assertEquals("שיעור", ((TextView) advertise.findViewById(R.id.title)).getText().toString());
        assertTrue(activity != null);
    }

    @Test
    public void imageIsFetchedAndKeptBeforeTheNotification() {
        Host.newProcess();
        String image = Host.server().getBaseUrl() + "/files/advertise.png";
        push("{\"action\":\"com.selnedor.dvarmalchus.NEW_MESSAGE\",\"title\":\"תמונה\",\"message\":\"הערב\",\"content\":\"בבית הכנסת\",\"image\":\"" + image + "\"}");
        // The notification is awaited because the image is fetched first; its text is the message
        // field, not the title or the content.
        Host.waitFor("the notification", () -> shadowOf(notifications()).getNotification(1) != null);
        assertEquals("הערב", shadowOf(shadowOf(notifications()).getNotification(1)).getContentText().toString());
        // The fetched image is kept in the advertiseImage default preference, so a later start
        // from the notification can show it.
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("advertiseImage", "").isEmpty());
        Intent opens = shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent();
        Host.bindPlayerService();
        // Starting the activity from the saved intent stands in for tapping the notification; the
        // advertise dialog must hold the image and the content field.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, opens).setup().get();
        Dialog advertise = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AdvertiseDialog) advertise = dialog;
        }
        assertNotNull(((ImageView) advertise.findViewById(R.id.image)).getDrawable());
        assertEquals("בבית הכנסת", ((TextView) advertise.findViewById(R.id.content)).getText().toString());
        assertTrue(activity != null);
    }

    @Test
    public void deleteLocalDataEmptiesTheFilesAndStores() {
        MainActivity activity = Host.loadedMain(0);
        // A hashlamot row is inserted so the delete push also has something to clear in that
        // database.
        new HashlamotDatabase(activity).getWritableDatabase()
                .execSQL("INSERT INTO hashlamot (parasha, year, day, subject) VALUES ('נח', '2026', 'שני', 'tanya')");
        push("{\"action\":\"com.selnedor.dvarmalchus.DELETE_LOCAL_DATASTORAGE\"}");
        // After the delete push, the files directory is absent or empty, the DM repository returns
        // null and not an empty list, and no hashlamot remain.
        String[] files = new File(AppUtils.getFilesDirPath(activity)).list();
        assertTrue(files == null || files.length == 0);
        assertNull(new DmRepository(activity).getAll());
        assertEquals(0, new HashlamotDatabase(activity).getAllHashlamot().size());
    }

    @Test
    public void newVersionNotifiesByTheRingerModeAndOtherMessagesDoNothing() {
        Host.newProcess();
        Context app = RuntimeEnvironment.getApplication();
        // Vibrate ringer mode must make the new-version notification vibrate; that notification
        // has id 0 and opens the app's market page.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        push("{\"action\":\"com.selnedor.dvarmalchus.NEW_VERSION_AVILABLE\"}");
        Notification update = shadowOf(notifications()).getNotification(0);
        assertEquals("market://details?id=com.selnedor.dvarmalchus",
                shadowOf(update.contentIntent).getSavedIntents()[0].getDataString());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        // After the notifications are cleared, a push with no data and a push with no action must
        // post nothing.
        notifications().cancelAll();
        push(null);
        push("{\"title\":\"no action\"}");
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void newTokenIsSavedAndSubscribed() {
        Host.newProcess();
        Host.server();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        // The installation entry is polled for and then checked for the one-channel list; the
        // plain token key is read only after that.
        Host.waitFor("the installation", () -> android.preference.PreferenceManager.getDefaultSharedPreferences(service)
                .getString("installation", "").contains("\"token\":\"token-1\""));
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(service)
                .getString("installation", "").contains("\"channels\":[\"dvarmalchus\"]"));
        assertEquals("token-1", android.preference.PreferenceManager.getDefaultSharedPreferences(service).getString("token", null));
    }
}
