/*
 * Drives the audio player from the main list: starting, pausing, seeking and switching recordings,
 * the player bar's texts and icons, the notification with id 770, a subject with no recording,
 * closing from the service, and a recording that fails to load. ShadowMediaPlayer is given each
 * file's duration up front, so the bar can show it without real audio. The files are addressed
 * under /files/audio/ on the Host server.
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnedor.dvarmalchus.services.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * Returns the drawable resource the row's audio icon was created from, which tells playing
     * (audio_on) from idle (audio).
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.audio)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recordsPlayInThePlayerBarAndItsNotification() {
        String base = Host.server().getBaseUrl() + "/files/audio/";
        // MediaInfo(61000, 0) gives a duration of 61,000 ms and no preparation delay, which the
        // bar shows as 01:01. The 62,000 ms for tanya shows as 01:02.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "chumash.wav"), new ShadowMediaPlayer.MediaInfo(61000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "tanya.wav"), new ShadowMediaPlayer.MediaInfo(62000, 0));
        MainActivity activity = Host.loadedMain(0);
        Host.signIn(activity, "audio@example.org", "Audio");
        Host.waitFor("the list", () -> Host.rows(activity).contains("תניא יומי"));
        TextView title = activity.findViewById(R.id.streamTitle);
        TextView duration = activity.findViewById(R.id.duration);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);

        Host.row(activity, "חומש יומי").findViewById(R.id.audio).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerLayout).getVisibility());
        assertEquals("חומש", title.getText().toString());
        assertEquals(R.drawable.audio_on, icon(Host.row(activity, "חומש יומי")));
        Host.waitFor("the duration", () -> "01:01".equals(duration.getText().toString()));
        // Playback posts a notification with id 770, checked through the NotificationManager's
        // shadow.
        Host.waitFor("the notification", () -> shadowOf(notifications).getNotification(770) != null);

        ImageView playPause = activity.findViewById(R.id.playPause);
        // The first tap pauses and shows the play icon. The idle between the taps lets the pause
        // settle before the second tap resumes.
        playPause.performClick();
        assertEquals(R.drawable.play_new, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        Host.waitFor("the click", () -> true);
        playPause.performClick();
        assertEquals(R.drawable.pause_new, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Calls the listener as a finger drag would: start tracking, move to 30,000, stop. The
        // elapsed label then reads 00:30, so progress is counted in milliseconds.
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(30000);
        seek.onStopTrackingTouch(seekBar);
        assertEquals("00:30", ((TextView) activity.findViewById(R.id.start)).getText().toString());

        // Starting another recording replaces the first: the title changes and the chumash row's
        // icon returns to idle.
        Host.row(activity, "תניא יומי").findViewById(R.id.audio).performClick();
        assertEquals("תניא", title.getText().toString());
        assertEquals(R.drawable.audio, icon(Host.row(activity, "חומש יומי")));
        Host.waitFor("the new duration", () -> "01:02".equals(duration.getText().toString()));

        Host.row(activity, "היום יום").findViewById(R.id.audio).performClick();
        // היום יום has no recording, so tapping it only shows a toast.
        assertEquals("אין הקלטה לשיעור זה", ShadowToast.getTextOfLatestToast());

        // Stop hides the bar; the tap that follows shows a recording can be started again
        // afterwards.
        activity.findViewById(R.id.stop).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.playerLayout).getVisibility());
        Host.waitFor("the click", () -> true);
        Host.row(activity, "תניא יומי").findViewById(R.id.audio).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerLayout).getVisibility());
        assertEquals(R.drawable.audio_on, icon(Host.row(activity, "תניא יומי")));

        // Sends the CLOSE action straight to the bound service, with flags 0 and start id 1. The
        // activity must then hide the bar, and the notification must be gone.
        Host.playerService().onStartCommand(new Intent("com.selnedor.dvarmalchus.CLOSE", null, activity, PlayerService.class), 0, 1);
        Host.waitFor("the player to close", () -> activity.findViewById(R.id.playerLayout).getVisibility() == View.GONE);
        assertNull(shadowOf(notifications).getNotification(770));

        // Loading this URL throws an IOException. Nothing on screen marks the failure, so the test
        // waits two seconds of wall time and then checks that no notification was posted.
        ShadowMediaPlayer.addException(DataSource.toDataSource(base + "dvarmalchus.wav"), new IOException("unreachable"));
        Host.row(activity, "דבר מלכות").findViewById(R.id.audio).performClick();
        long loaded = System.currentTimeMillis() + 2000;
        Host.waitFor("the failed load", () -> System.currentTimeMillis() > loaded);
        assertNull(shadowOf(notifications).getNotification(770));
    }
}
