/*
 * Drives MainAct under Robolectric. Before each test, start() builds and fully starts a fresh
 * activity. The tests then click its views or dialog buttons and advance the main looper's clock
 * to fire timers. They check views, toasts, dialogs, started intents, the playback notification
 * and the SoundPool call log. That log comes from the activity's mSoundPool field through its
 * RecordingSoundPool shadow, so pause, resume, stop, volume and release calls can be asserted in
 * order. Starting the activity also shows the rate dialog, which several tests click into
 * directly.
 */
package com.milanex.calmmeditationmusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class MainActTest {
    /**
     * Expected data of the intent that opens the store app; WEB_STORE is the browser address used
     * when no store app resolves.
     */
    private static final String STORE = "market://details?id=com.milanex.calmmeditationmusic";
    private static final String WEB_STORE = "http://play.google.com/store/apps/details?id=com.milanex.calmmeditationmusic";
    /**
     * Each row holds a track's toggle button id, its volume bar id and the raw sample that toggle
     * must play. Every sample differs, so getResourcePlaybacks finds exactly one playback per row.
     */
    private static final int[][] TRACKS = {
            {R.id.btn_flute_1, R.id.seek_flute_1, R.raw.flute2},
            {R.id.btn_bird, R.id.seek_bird, R.raw.bird},
            {R.id.btn_guitar, R.id.seek_music, R.raw.guitar},
            {R.id.btn_bell, R.id.seek_bell, R.raw.bell},
            {R.id.btn_piano_2, R.id.seek_piano_2, R.raw.piano},
            {R.id.btn_melody, R.id.seek_melody, R.raw.harmony2},
            {R.id.btn_butterfly, R.id.seek_butterfly, R.raw.music},
            {R.id.btn_infinite, R.id.seek_infinite, R.raw.music2},
            {R.id.btn_chimes, R.id.seek_chimes, R.raw.chimes2},
            {R.id.btn_creek, R.id.seek_creek, R.raw.creek},
            {R.id.btn_rain, R.id.seek_rain, R.raw.rain},
            {R.id.btn_wind, R.id.seek_wind, R.raw.wind},
            {R.id.btn_noice, R.id.seek_noice, R.raw.noice},
            {R.id.btn_forest, R.id.seek_forest, R.raw.forest}};

    private ActivityController<MainAct> controller;
    private MainAct activity;
    private NotificationManager notifications;
    private RecordingSoundPool pool;

    @Before
    public void start() {
        // setup() runs create, start, resume and visible, so views, the STOP_MUSIC receiver and
        // the rate dialog all exist before any test body runs.
        controller = Robolectric.buildActivity(MainAct.class).setup();
        activity = controller.get();
        // Extracting works only because the class-level @Config installs RecordingSoundPool as
        // SoundPool's shadow. The field is read by reflection because it is private.
        pool = Shadow.extract(ReflectionHelpers.getField(activity, "mSoundPool"));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Always targets the most recently shown dialog, so it must run after the click that opens the
     * intended dialog, or it hits a stale one.
     */
    private void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Runs every main-looper task due within the given time, which drives the countdown and
     * delayed finish without real waiting.
     */
    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Null when no playback notification is posted, which is how tests check that playback stopped
     * or paused.
     */
    private Notification playbackNotification() {
        return shadowOf(notifications).getNotification(MainAct.notificationID);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Play and pause states are told apart only by the drawable resource last set on the play
     * button.
     */
    private int playIcon() {
        ImageButton play = activity.findViewById(R.id.control_play);
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    /**
     * Throws when nothing was recorded yet, so use it only after a pool call is expected.
     */
    private String lastCall() {
        return pool.calls.get(pool.calls.size() - 1);
    }

    /**
     * Consumes the next started intent; a second call sees the one after it, and none at all gives
     * a NullPointerException.
     */
    private String nextStarted() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void startLoadsTheScreen() {
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.GONE, visibility(R.id.controls));
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent("STOP_MUSIC")));
        ViewGroup banner = activity.findViewById(R.id.banner_main);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        // The rate dialog opens on every start until the user picks rate, because "show" stays
        // false until then.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachTrackTogglesItsOwnSampleAndBar() {
        // Turns all 14 tracks on; each must start once at volume 0.5 on both sides, looping
        // forever (-1), and reveal its bar.
        for (int[] track : TRACKS) {
            click(track[0]);
            List<ShadowSoundPool.Playback> playbacks = pool.getResourcePlaybacks(track[2]);
            assertEquals(1, playbacks.size());
            assertEquals(0.5f, playbacks.get(0).leftVolume, 0);
            assertEquals(0.5f, playbacks.get(0).rightVolume, 0);
            assertEquals(-1, playbacks.get(0).loop);
            assertEquals(View.VISIBLE, visibility(track[1]));
        }
        assertEquals(View.VISIBLE, visibility(R.id.controls));
        assertEquals(R.drawable.ic_pause_white, playIcon());
        assertNotNull(playbackNotification());

        // Controls stay visible before every click here, so they hide only when the last playing
        // track is turned off.
        for (int[] track : TRACKS) {
            assertEquals(View.VISIBLE, visibility(R.id.controls));
            click(track[0]);
            assertEquals(View.GONE, visibility(track[1]));
        }
        // One stop per track row, 14 in all.
        assertEquals(14, pool.calls.stream().filter(c -> c.startsWith("stop")).count());
        assertEquals(View.GONE, visibility(R.id.controls));
        assertNull(playbackNotification());
    }

    @Test
    public void trackSeekBarSetsItsStreamVolume() {
        click(R.id.btn_guitar);
        SeekBar seek = activity.findViewById(R.id.seek_music);
        assertEquals(100, seek.getMax());
        // Progress runs from 0 to 100 and maps to volume as progress / 100, so 50 matches the 0.5
        // start volume and 30 gives 0.3.
        assertEquals(50, seek.getProgress());
        seek.setProgress(30);
        assertEquals("volume 1 0.3 0.3", lastCall());
    }

    @Test
    public void playWithNothingOnOnlyHints() {
        click(R.id.control_play);
        assertEquals("Select Track", ShadowToast.getTextOfLatestToast());
        // An empty log proves the hint path touches no SoundPool method.
        assertEquals("[]", pool.calls.toString());
        assertNull(playbackNotification());
    }

    @Test
    public void playPausesAndResumesAndPauseDropsTheTimer() {
        click(R.id.btn_bird);
        click(R.id.control_timer);
        clickInDialog(R.id.time_10);
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, visibility(R.id.text_timer_counter));

        click(R.id.control_play);
        assertEquals("pause", lastCall());
        assertEquals(R.drawable.ic_play_white, playIcon());
        assertNull(playbackNotification());
        assertEquals(View.GONE, visibility(R.id.text_timer_counter));

        click(R.id.control_play);
        assertEquals("resume", lastCall());
        assertEquals(R.drawable.ic_pause_white, playIcon());
        assertNotNull(playbackNotification());
        // Eleven minutes passes the 10-minute timer chosen above, and the icon still shows pause,
        // so pausing cancelled that timer instead of just hiding it.
        idle(Duration.ofMinutes(11));
        assertEquals(R.drawable.ic_pause_white, playIcon());
    }

    @Test
    public void timerNeedsPlayback() {
        Dialog rate = ShadowDialog.getLatestDialog();
        click(R.id.control_timer);
        assertEquals("Start playback first", ShadowToast.getTextOfLatestToast());
        // The same dialog still being latest proves no timer dialog opened.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void timerCountsDownAndANewChoiceReplacesIt() {
        click(R.id.btn_bird);
        click(R.id.control_timer);
        clickInDialog(R.id.time_30);
        idle(Duration.ofMinutes(5));
        TextView counter = activity.findViewById(R.id.text_timer_counter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        // 30 minutes chosen, 5 elapsed, so the counter shows 25 minutes left.
        assertEquals("00:25:00", counter.getText().toString());

        click(R.id.control_timer);
        clickInDialog(R.id.time_10);
        idle(Duration.ofMinutes(10));
        assertEquals(R.drawable.ic_play_white, playIcon());
        assertEquals(View.GONE, counter.getVisibility());
        assertNull(playbackNotification());
        // Twenty more minutes reaches the end of the replaced 30-minute timer; playback stays
        // stopped, so the old timer never fires on its own.
        idle(Duration.ofMinutes(20));
        assertEquals(R.drawable.ic_play_white, playIcon());
    }

    @Test
    public void timerCancelStopsIt() {
        click(R.id.btn_bird);
        click(R.id.control_timer);
        clickInDialog(R.id.time_10);
        click(R.id.control_timer);
        clickInDialog(R.id.timerCancel);
        assertEquals(View.GONE, visibility(R.id.text_timer_counter));
        // Past the cancelled 10 minutes, playback still runs.
        idle(Duration.ofMinutes(11));
        assertEquals(R.drawable.ic_pause_white, playIcon());
    }

    @Test
    public void volumeDialogSetsTheMusicStream() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        click(R.id.control_volume);
        SeekBar seek = ShadowDialog.getLatestDialog().findViewById(R.id.volumeSeekbar);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), seek.getMax());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), seek.getProgress());
        // The dialog's bar maps one to one onto the STREAM_MUSIC index, so progress 3 sets volume
        // 3.
        seek.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void notificationOpensTheScreenAndItsStopButtonPauses() {
        click(R.id.btn_bird);
        Notification notification = playbackNotification();
        assertEquals("channel", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel("channel"));
        assertEquals(new ComponentName(activity, MainAct.class),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());

        // Inflating the RemoteViews into a throwaway parent gives real views whose button fires
        // the notification's pending intent.
        View view = notification.contentView.apply(activity, new FrameLayout(activity));
        view.findViewById(R.id.btn_notification_stop).performClick();
        // Idling delivers the broadcast to the activity's receiver before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pause", lastCall());
        assertEquals(R.drawable.ic_play_white, playIcon());
        assertNull(playbackNotification());
    }

    @Test
    public void rateSavesTheChoiceAndOpensTheStore() {
        clickInDialog(R.id.btn_rate);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.getSharedPreferences("meditation", Context.MODE_PRIVATE).getBoolean("show", false));
        assertEquals(STORE, nextStarted());

        // A second start reads "show" as true and opens no dialog, so the shown count stays at the
        // first one.
        Robolectric.buildActivity(MainAct.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAStoreApp() {
        // With activity checking on, starting an intent that nothing resolves fails, so the
        // store-app intent fails and only the web address, given a resolver here, can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE)), browser);
        clickInDialog(R.id.btn_rate);
        assertEquals(WEB_STORE, nextStarted());
    }

    @Test
    public void laterClosesTheRateDialogUntilTheNextStart() {
        clickInDialog(R.id.btn_later);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.getSharedPreferences("meditation", Context.MODE_PRIVATE).getBoolean("show", false));

        // "show" stayed false, so the new activity opens a second rate dialog.
        Robolectric.buildActivity(MainAct.class).setup();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backAsksBeforeExiting() {
        activity.onBackPressed();
        clickInDialog(R.id.btn_no);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        clickInDialog(R.id.btn_rate_from_exit);
        assertEquals(STORE, nextStarted());

        activity.onBackPressed();
        clickInDialog(R.id.btn_exit);
        // Exit finishes after a delay: not yet at 150 ms, done by 200 ms.
        idle(Duration.ofMillis(150));
        assertFalse(activity.isFinishing());
        idle(Duration.ofMillis(50));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsButtonOpensSettings() {
        click(R.id.btn_setting);
        assertEquals(new ComponentName(activity, SettingAct.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void closeReleasesEverything() {
        click(R.id.btn_bird);
        // Destroy must end playback, release the pool, unregister the receiver, clear the
        // notification and empty the root view.
        controller.pause().stop().destroy();
        assertNull(playbackNotification());
        assertTrue(pool.calls.contains("release"));
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent("STOP_MUSIC")));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.RootView)).getChildCount());
    }
}
