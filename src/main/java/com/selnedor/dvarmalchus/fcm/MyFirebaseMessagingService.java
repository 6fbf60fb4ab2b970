/*
 * Receives push messages whose "message" data field holds a JSON object of string pairs and acts
 * on its "action" value. A new-message action posts a notification, first downloading and storing
 * the image when one is given. A delete action wipes the files directory and two local stores, and
 * a new-version action posts an update notification that opens the store page. onNewToken
 * registers the token with the backend, subscribes to the topic and records the token in default
 * preferences. lastData is the state shared between onMessageReceived and the asynchronous image
 * path, which takes its own copy when the download starts.
 */
package com.selnedor.dvarmalchus.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnedor.dvarmalchus.MainActivity;
import com.selnedor.dvarmalchus.R;
import com.selnedor.dvarmalchus.core.ApiClient;
import com.selnedor.dvarmalchus.core.Callback;
import com.selnedor.dvarmalchus.core.HashlamotDatabase;
import com.selnedor.dvarmalchus.data_types.Installation;
import com.selnedor.dvarmalchus.repository.DmRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

import org.json.JSONException;

//Class is extending FirebaseMessagingService
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Only the first entry is read, as the channel sent with the token registration.
     */
    private static final String[] CHANNELS  = {"dvarmalchus"};
    /**
     * Sound for the update notification, recreated for every incoming message; only
     * showUpdateNotification starts it.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Holds the most recently parsed payload. The image path keeps its own message's payload until
     * the download finishes.
     */
    private Map<String, String> lastData;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title;

        // The useful payload is nested as a JSON string under the "message" data key, not spread
        // over the data map.
        Map<String, String> data = remoteMessage.getData();
        // A new player is created for every message, but only the update notification in normal
        // ringer mode plays it. The previous one is released first.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, R.raw.new_massage);
        // The TypeToken keeps the generic Map<String, String> type, so Gson builds a
        // string-to-string map.
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Gson gson = new Gson();
        String s = data.get("message");

        // When the "message" key is absent, s is null and Gson returns null, which the next check
        // turns into an early return.
        lastData = gson.fromJson(s,type);
        if(lastData ==null) return;
        String action = lastData.get("action");
        // An action matching none of the cases below falls through the switch and does nothing.
        if(action==null) return;


        switch (action){

            case "com.selnedor.dvarmalchus.NEW_MESSAGE":
                String image = lastData.get("image");
                // An empty image string counts as no image, so only a non-empty value takes the
                // slower download path.
                if(image!=null && !image.equals("")) {
                    showImageNotification(image);
                }else{
                    String message = lastData.get("message");
                    title = lastData.get("title");
                    String link = lastData.get("link");
                    String content = lastData.get("content");
                    String readMoreText = lastData.get("readMoreText");
                    // Here image is null or empty, so the notification is shown at once.
                    showNotification(action, title, content, message, link, image, readMoreText);
                }
                break;
            case "com.selnedor.dvarmalchus.DELETE_LOCAL_DATASTORAGE":
                clearLocalData();
                break;
            case "com.selnedor.dvarmalchus.NEW_VERSION_AVILABLE":
                showUpdateNotification();
                break;
        }
    }

    @Override
    public void onNewToken(String token) {
        // The flag and token are written right after registerToken is called, without waiting for
        // its callback.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            registerToken(token, CHANNELS[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same topic name as CHANNELS[0], so the token registration and the topic subscription use
        // one channel.
        FirebaseMessaging.getInstance().subscribeToTopic("dvarmalchus");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sentTokenToServer", true);
        editor.putString("token", token);
        editor.apply();
    }

    /**
     * Uses notification id 0, distinct from the id 1 of new-message notifications, so an update
     * notice and a message can show side by side; tapping opens the store details page for the
     * package.
     */
    private void showUpdateNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "דבר מלכות");
        builder.setSmallIcon(R.drawable.small_icon);
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText(getResources().getString(R.string.new_update_avilable));
        String appPackageName = "com.selnedor.dvarmalchus";
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        // With auto-cancel set, tapping the notification also dismisses it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);

        AudioManager am;
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
        int ringer = am.getRingerMode();

        // The ringer mode picks the extra feedback: nothing when silent, a one-second vibration in
        // vibrate mode, and the sound player created in onMessageReceived in normal mode.
        switch (ringer) {
            case AudioManager.RINGER_MODE_SILENT:
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(1000);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                mediaPlayer.start();
                break;

        }
    }

    /**
     * Sends the token, the device's ANDROID_ID as "udid" and the channel to the backend; only a
     * successful response is stored locally.
     */
    private void registerToken(String token, String channel) throws JSONException {
        String androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("udid", androidId);
        param.put("channel", channel);

        ApiClient.getInstance().saveInstallation(param, new Callback() {
            @Override
            public void onFailure(Object o) {

            }

            @Override
            public void onSuccess(Object o) {
                // The cast relies on saveInstallation delivering an Installation on success.
                Installation installation = (Installation)o;
                saveInstallation(installation);
            }
        });
    }

    /**
     * Stores the installation as JSON under "installation" in the default preferences, replacing
     * any earlier value.
     */
    private void saveInstallation(Installation installation) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("installation", new Gson().toJson(installation));
        editor.apply();
    }

    private void showImageNotification(String url) {
        // Copies the field so that a later message replacing lastData during the download cannot
        // change what this notification shows.
        final Map<String, String> lastData = this.lastData;
        List<Observable<Bitmap>> list = new ArrayList<>();
        list.add(loadBitmap(url));
        // The zip runs over a single observable and its function returns null, so onNext gets
        // nothing useful and the notification is shown in onCompleted instead. The download runs
        // on the io scheduler and the notification is posted on the main thread. Because
        // loadBitmap catches its own exceptions and returns null, the notification still appears
        // when the download fails.
        Observable.zip(list, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... args) {
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        String action = lastData.get("action");
                        String image = lastData.get("image");
                        String message = lastData.get("message");
                        String title = lastData.get("title");
                        String link = lastData.get("link");
                        String content = lastData.get("content");
                        String readMoreText = lastData.get("readMoreText");

                        showNotification(action, title, content, message, link, image, readMoreText);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    // Downloads the image and stores it Base64-encoded in the default preferences
    private Observable<Bitmap> loadBitmap(String url){
        // The application context travels with the URL so the map step can reach the default
        // preferences.
        return Observable.just(new ImageRequest(url, getApplication()))
                .map(new Func1<ImageRequest, Bitmap>() {
                    @Override
                    public Bitmap call(ImageRequest imageRequest) {
                        Bitmap bitmap = null;
                        try (InputStream in = new URL(imageRequest.getUrl()).openStream()) {
                            // decodeStream returns null for data it cannot decode; compress then
                            // throws, the catch below absorbs it, nothing is stored and the method
                            // returns null.
                            bitmap = BitmapFactory.decodeStream(in);

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The image is re-encoded as JPEG at quality 50 before Base64
                            // encoding.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                            byte[] byteArrayImage = baos.toByteArray();

                            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(imageRequest.getContext());
                            SharedPreferences.Editor editor = prefs.edit();
                            // Each download overwrites the previous "advertiseImage"; the
                            // notification extras carry only the URL.
                            editor.putString("advertiseImage", encodedImage);
                            editor.apply();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }



                        return bitmap;

                    }
                });
    }

    /**
     * Always posts id 1, so a new message replaces the previous message notification. The same
     * extras go both into the tap intent and into a local broadcast, so an already running
     * MainActivity can react without a tap.
     */
    private void showNotification(String action, String title, String content, String message, String link, String image,
                                  String readMoreText) {

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // With CLEAR_TOP, any activities above an existing MainActivity are finished when the
        // notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("action", action);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("content", content);
        intent.putExtra("link", link);
        intent.putExtra("image", image);
        intent.putExtra("readMoreText", readMoreText);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "דבר מלכות");
        notificationBuilder.setSmallIcon(R.drawable.small_icon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(notificationSound);
        notificationBuilder.setContentIntent(pi);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notificationBuilder.build());
        Intent newMessageIntent = new Intent("com.selnedor.dvarmalchus.NEW_GCM_MESSAGE");
        // A local broadcast reaches only receivers registered inside this app's process.
        newMessageIntent.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(newMessageIntent);
    }

    /**
     * Deletes the files directory itself along with its contents, then clears the hashlamot
     * database and the repository's stored items.
     */
    private void clearLocalData(){
        File dir = new File(getDataDir(this));
        deleteRecursive(dir);
        HashlamotDatabase hashlamotDatabase = new HashlamotDatabase(this);
        hashlamotDatabase.clearHashlamot();
        DmRepository dmRepository = new DmRepository(this);
        dmRepository.deleteAll();
    }

    public String getDataDir(Context context) {
        // API 17 and later read the data directory from ApplicationInfo; older builds use the
        // conventional /data/data/<package> path. Both results end in "/files/".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.getApplicationInfo().dataDir + "/files/";
        }

        return "/data/data/" + context.getPackageName() + "/files/";
    }


    /**
     * Deletes depth-first, children before their parent, because a directory can only be deleted
     * once it is empty.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Pairs a URL with a context so a single value can pass through Observable.just into the map
     * step.
     */
    private class ImageRequest {
        private final String url;
        private final Context context;

        ImageRequest(String url, Context context){
            this.url = url;
            this.context = context;
        }
        public Context getContext() {
            return context;
        }

        public String getUrl() {
            return url;
        }
    }
}
