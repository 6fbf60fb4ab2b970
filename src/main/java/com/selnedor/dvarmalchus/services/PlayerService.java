/*
 * Bound service that streams audio from a URL through a single MediaPlayer, with an ongoing
 * notification under id 770 and local broadcasts for the loaded, duration, progress and close
 * events. Clients bind through LocalBinder and call play(title, url, position); LoadTask prepares
 * a fresh player away from the main thread, then starts playback, posts the notification and
 * starts a one-second timer that refreshes the notification's time text and broadcasts the
 * position. Losing audio focus pauses playback and regaining it resumes. The notification's close
 * button sends a CLOSE start command, which tears playback down, broadcasts CLOSE and stops the
 * service.
 */
package com.selnedor.dvarmalchus.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnedor.dvarmalchus.R;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Clients in the same process get the service instance directly from the binder and call its
     * public methods.
     */
    public class LocalBinder extends Binder{
        public PlayerService getService(){
            return PlayerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * loaded flips on each play() call; needsReload starts true and is set again after completion
     * or after play() interrupts running playback, forcing a fresh load.
     */
    private boolean loaded;
    private boolean needsReload = true;

    private AudioManager audioManager;
    private  MediaPlayer mediaPlayer;
    private Subscription rewindSubscription;
    private String title;
    private String url;
    /**
     * Start offset in milliseconds that the prepared listener seeks to, cast to int.
     */
    private long position;
    /**
     * Set only when a focus loss paused active playback, so regaining focus never starts audio the
     * user had paused.
     */
    private boolean pausedByFocus;
    Timer progressTimer;
    TimerTask progressTask;
    /**
     * Created when the service is constructed on the main thread, so posted timer work runs on the
     * main thread.
     */
    final Handler mainHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
    /**
     * Assumes a player exists, unlike play(), which checks for null.
     */
    public void pause(){
        mediaPlayer.pause();
    }

    public void play(){
        if(mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * First tick after one second, then every second. A timer already running is stopped first.
     */
    public void startProgressTimer(){
        stopProgressTimer();
        progressTimer = new Timer();
        createProgressTask();
        progressTimer.schedule(progressTask, 1000, 1000);
    }

    /**
     * Releases the player and clears loaded but leaves needsReload and the progress timer as they
     * are; the timer task skips its ticks while mediaPlayer is null.
     */
    public void stop(){
        if(rewindSubscription != null){
            rewindSubscription.unsubscribe();
        }
        if(mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            loaded = false;
        }

        cancelNotification(770);
    }


    public void stopProgressTimer(){
        if(progressTimer != null){
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;

            // The task is cancelled inside the timer check because both are created together in
            // startProgressTimer.
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // AUDIOFOCUS_GAIN is positive and all loss codes are negative, so every kind of loss,
        // including transient and duck losses, pauses playback.
        if(focusChange > 0){
            this.resumeAfterFocus();
        }else{
            this.pauseOnFocusLoss();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Focus is requested once per service creation, not on each play() call, and is given back
        // in onDestroy.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopProgressTimer();
        if(rewindSubscription != null){
            rewindSubscription.unsubscribe();
        }
        if(mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        audioManager.abandonAudioFocus(this);
        cancelNotification(770);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            String action = intent.getAction();
            // Only the CLOSE action is handled; any other start intent goes to the default
            // handling.
            if(!TextUtils.isEmpty(action) && action.equals("com.selnedor.dvarmalchus.CLOSE")){
                closePlayer();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    //==============private methods ========================================

    private void closePlayer(){
        // Cancels without nulling the fields; onDestroy's stopProgressTimer later clears them.
        if(progressTimer != null){
            progressTimer.cancel();
            progressTask.cancel();
        }
        stop();
        Intent close = new Intent("com.selnedor.dvarmalchus.CLOSE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(close);
        this.stopSelf();
    }

    private void broadcastProgress(int progress){
        Intent progressIntent = new Intent("com.selnedor.dvarmalchus.PROGRESS");
        progressIntent.putExtra("progress", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(progressIntent);
    }

    private void broadcastLoaded(){
        Intent loadIntent = new Intent("com.selnedor.dvarmalchus.LOADED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(loadIntent);
    }

    private void broadcastDuration(int duration){
        Intent intent = new Intent("com.selnedor.dvarmalchus.DURATION");
        intent.putExtra("duration", duration);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // While paused by focus loss, rewinds 5 seconds every minute
    private void pauseOnFocusLoss(){
        if(this.isPlaying()){
            this.pause();
            pausedByFocus = true;
            if(rewindSubscription != null){
                rewindSubscription.unsubscribe();
            }
            // Emits on the main thread, the first time one minute after the pause. Each tick steps
            // back 5000 ms, floored at 0. For example, 65000 becomes 60000 and 3000
            // becomes 0.
            rewindSubscription = Observable.interval(1, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Long aLong) {
                    if(mediaPlayer.getCurrentPosition() > 5 * 1000){
                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 5 * 1000);
                    }else{
                        mediaPlayer.seekTo(0);
                    }
                }
            });
        }
    }

    /**
     * The rewind ticker is cancelled on any focus gain, even when playback was not paused by
     * focus.
     */
    private void resumeAfterFocus(){
        if(pausedByFocus){
            pausedByFocus = false;
            this.play();
        }
        if(rewindSubscription != null){
            rewindSubscription.unsubscribe();
        }
    }
    //======================================================
    public String getTitle() {
        return title;
    }

    public String getUrl(){
        return url;
    }

    /**
     * Reports the live player position, or 0 without a player; the position field holds only the
     * requested start offset.
     */
    public long getPosition() {
        return mediaPlayer == null? 0: mediaPlayer.getCurrentPosition();
    }

    public void seekTo(int position){
        this.mediaPlayer.seekTo(position);
    }

    /**
     * Worked cases: the first call has loaded false and needsReload true, so it starts a LoadTask
     * and sets loaded. A second call while audio plays stops and resets the player, sets
     * needsReload and reloads from the new URL. A call while the player is paused after a
     * successful load resumes that same player and does not load the new URL. A call with loaded
     * true but no player only clears loaded.
     */
    public void play(String title, String url, long position) {
        this.title = title;
        this.url = url;
        this.position = position;

        if(loaded) {
            if (mediaPlayer != null) {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    needsReload = true;
                }
                loaded = false;
            }
        }
        if(!loaded) {
            if (needsReload) {
                if (url != null) {
                    new LoadTask().execute(url);
                } else {
                    Toast.makeText(this, "נסה שוב בעוד מספר דקות", Toast.LENGTH_LONG).show();
                }
            }else{
                if(mediaPlayer == null){
                    if (url != null) {
                        new LoadTask().execute(url);
                    } else {
                        Toast.makeText(this, "נסה שוב בעוד מספר דקות", Toast.LENGTH_LONG).show();
                    }
                }
                else if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
            // loaded is set before the asynchronous load finishes, and also when a null URL led
            // only to a toast.
            loaded = true;
        }else{
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            loaded = false;
        }
    }


    /**
     * onPreExecute replaces the player on the main thread, doInBackground configures it and blocks
     * in prepare(), and onPostExecute starts it or stops the service.
     */
    class LoadTask extends AsyncTask<String, Void, Boolean>{

        public LoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                mediaPlayer.setDataSource(strings[0]);
                // After completion the player is stopped and reset to idle, and needsReload makes
                // the next play() load the source again instead of restarting this player.
                mediaPlayer.setOnCompletionListener(mp -> {
                    needsReload = true;
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                });
                // Applies the requested start offset and sends the total duration to listeners.
                mediaPlayer.setOnPreparedListener(mp ->{
                    mediaPlayer.seekTo((int)position);
                    broadcastDuration(mp.getDuration());
                } );
                mediaPlayer.prepare();
            }
            catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                e.printStackTrace();
                // Any failure returns false, and onPostExecute then stops the service.
                return false;
            } catch (SecurityException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalStateException e){
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread. After a successful load it starts playback, posts
            // notification 770 and begins the one-second progress ticks.
            super.onPostExecute(success);
            if (success && mediaPlayer != null) {
                mediaPlayer.start();
                broadcastLoaded();
                showMediaNotification();
                needsReload = false;
                startProgressTimer();
            } else {
                PlayerService.this.stopSelf();
            }
        }
    }


    /**
     * The close button's PendingIntent, request code 12, targets this service with the CLOSE
     * action so it reaches onStartCommand; the notification is ongoing and has no sound.
     */
    private void showMediaNotification( ){




            RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);

            views.setTextViewText(R.id.title, title);

            // Build the notification:

            views.setOnClickPendingIntent(R.id.close, PendingIntent.getService(this, 12,
                    new Intent("com.selnedor.dvarmalchus.CLOSE", null, this, PlayerService.class), PendingIntent.FLAG_UPDATE_CURRENT));

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "דבר מלכות");
            notification.setContentTitle(title);
            notification.setContentText(getString(R.string.slide_to_expand));
            notification.setContent(views);
            notification.setSound(null);
            notification.setOngoing(true);
            notification.setSmallIcon(R.drawable.small_icon);
            Notification n=notification.build();

            n.flags |= Notification.FLAG_ONGOING_EVENT;
            NotificationManagerCompat notificationManager= NotificationManagerCompat.from(this);
            notificationManager.notify(770,n);




    }




    /**
     * Rebuilds the same layout with the formatted time added and posts it under the same id 770,
     * replacing the previous notification on every tick.
     */
    private void showProgressNotification(String duration){
        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);

        views.setTextViewText(R.id.title, title);
        views.setTextViewText(R.id.duration, duration);

        // Build the notification:

        views.setOnClickPendingIntent(R.id.close, PendingIntent.getService(this, 12,
                new Intent("com.selnedor.dvarmalchus.CLOSE", null, this, PlayerService.class), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "דבר מלכות");
        notification.setContentTitle(title);
        notification.setContentText(getString(R.string.slide_to_expand));
        notification.setContent(views);
        notification.setSound(null);
        notification.setOngoing(true);
        notification.setSmallIcon(R.drawable.small_icon);
        Notification n=notification.build();

        n.flags |= Notification.FLAG_ONGOING_EVENT;
        NotificationManagerCompat notificationManager= NotificationManagerCompat.from(this);
        notificationManager.notify(770,n);
    }

    /**
     * Cancels by id through the platform NotificationManager; stop() and onDestroy use it for the
     * player notification, 770.
     */
    public void cancelNotification(int id) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

    /**
     * The Timer thread posts to mainHandler, so the player and notifications are touched only on
     * the main thread. For example, 83000 ms formats as "01:23", and 3661000 as "61:01".
     */
    public void createProgressTask() {
        progressTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(() -> {
                    if (mediaPlayer != null) {
                        int progress = mediaPlayer.getCurrentPosition();
                        String timeFormatted = String.format(Locale.US, "%02d:%02d", progress / 60000, progress / 1000 % 60);
                        showProgressNotification(timeFormatted);
                        broadcastProgress(progress);
                    }
                });
            }
        };
    }
}
