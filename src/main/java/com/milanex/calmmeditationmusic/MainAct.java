/*
 * A sound mixer screen that loops up to fourteen bundled clips at once through one SoundPool, each
 * clip toggled by its own button and given its own volume slider. onCreate loads the clips, wires
 * the views and listeners, and registers a receiver for the "STOP_MUSIC" broadcast that the
 * ongoing notification's stop button sends back into play(). The shared state is the per-track on
 * flags and stream ids: onClick starts or stops one stream, and updatePlayUI, updatePauseUI and
 * play() derive the global playback flag from them, showing or cancelling the notification and the
 * countdown. A sleep timer calls play() when it expires, and onDestroy releases the timer, pool,
 * ad view and receiver.
 */
package com.milanex.calmmeditationmusic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.onesignal.OneSignal;

import java.util.concurrent.TimeUnit;

public class MainAct extends AppCompatActivity implements View.OnClickListener {
    /**
     * Notification id used when posting, when cancelling and as the stop broadcast's extra;
     * because it is a single fixed id, each showNotification call replaces the previous
     * notification rather than adding another.
     */
    public static final int notificationID = 1000;
    /**
     * Row holding the play, timer and volume controls; it is made visible when a track starts and
     * hidden once no track flag remains set.
     */
    private ConstraintLayout controller;
    private SharedPreferences prefs;
    /**
     * controlPlay's icon switches between the pause and play drawables to show the current
     * playback state; controlTimer opens the timer dialog.
     */
    private ImageButton controlPlay, controlTimer;
    private TextView timeHolder;
    /**
     * Stays null until the first timer is chosen; afterwards it keeps the last timer even once
     * cancelled, so a non-null value only means a timer was created at some point.
     */
    private CountDownTimer countDownTimer;
    /**
     * One pool serves all fourteen clips; its stream limit of 14 matches the number of tracks, so
     * every clip can sound at the same time.
     */
    private SoundPool mSoundPool;
    private Context context;
    /**
     * Assigned in volumeControls when the volume dialog opens.
     */
    private AudioManager audioManager = null;
    /**
     * Per-track volume sliders; their progress is read as a percentage (progress / 100), and each
     * stays hidden until its track is started.
     */
    private SeekBar seekFlute1, seekMelody, seekNoice, seekCreek, seekForest,
            seekBird, seekBell, seekButterfly, seekGuitar, seekChimes,
            seekInfinite, seekPiano2, seekRain, seekWind;
    /**
     * The sound* fields hold sample ids returned by load and never change after onCreate; the
     * stream* fields hold the id of a track's current looping stream and are replaced each time
     * that track is started.
     */
    private int streamPiano2, streamInfinite, streamFlute1, streamBird, streamBell, streamGuitar, streamMelody, streamButterfly, streamChimes, streamCreek, streamNoice, streamForest, streamRain, streamWind, soundInfinite, soundMelody, soundRain, soundBird, soundCreek, soundBell, soundWind, soundButterfly, soundChimes, soundPiano2, soundGuitar, soundFlute1, soundNoice, soundForest;
    /**
     * playback says whether sound is meant to be audible now; the bool* fields mark which tracks
     * are switched on, and the test that all of them are false is repeated in updatePauseUI and
     * play.
     */
    private boolean playback, boolFlute1, boolBird, boolButterfly, boolGuitar, boolChimes, boolInfinite, boolCreek, boolMelody, boolPiano2, boolWind, boolBell, boolNoice, boolForests, boolRain;

    private AdView adView;


    /**
     * The order matters: the pool must exist before loadSound runs, and initUI must run before
     * initSeekbarListener and updatePauseUI because both use the view fields it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        context = this;

        // The SoundPool.Builder API only exists from Lollipop on, so older devices fall back to
        // the constructor that takes a stream count and the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //If SDK version greater than or equal to Lollipop
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // The attributes built above mark the audio as game sonification; fourteen streams
            // lets all tracks play together.
            mSoundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .setMaxStreams(14)
                    .build();
        } else {
            /*MAX_STREAMS = Number of tracks sounds*/
            mSoundPool = new SoundPool(14, AudioManager.STREAM_MUSIC, 1);
        }
        // SoundPool loads in the background, so these sample ids can be stored at once but a clip
        // tapped right after launch may not be ready to sound yet.
        soundBird = loadSound(R.raw.bird);
        soundCreek = loadSound(R.raw.creek);
        soundRain = loadSound(R.raw.rain);
        soundBell = loadSound(R.raw.bell);
        // Resource names and field names differ here and below (butterfly plays "music", infinite
        // plays "music2"); these pairings decide which clip each button plays.
        soundButterfly = loadSound(R.raw.music);
        soundInfinite = loadSound(R.raw.music2);
        soundMelody = loadSound(R.raw.harmony2);
        soundChimes = loadSound(R.raw.chimes2);
        soundWind = loadSound(R.raw.wind);
        soundPiano2 = loadSound(R.raw.piano);
        soundGuitar = loadSound(R.raw.guitar);
        soundFlute1 = loadSound(R.raw.flute2);
        soundNoice = loadSound(R.raw.noice);
        soundForest = loadSound(R.raw.forest);

        //Init my UI here
        initUI();
        // Must follow initUI, since each listener is attached to a slider that initUI looked up.
        initSeekbarListener();
        // The notification's stop button sends this action; the matching unregister happens in
        // onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter("STOP_MUSIC"));
        // No track flag is set yet, so this hides the controls and removes any notification left
        // over from an earlier instance.
        updatePauseUI();

        // Push messages that arrive while the app is in the foreground are shown as system
        // notifications, and the device stays subscribed even when notifications are turned off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(false)
                .init();

        // Create the adView
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Add the adView to the layout
        LinearLayout adContainer = findViewById(R.id.banner_main);
        // The banner is appended into the banner_main container, which must exist in act_main.
        adContainer.addView(adView);
        // Request a new ad
        adView.loadAd();

        // The "show" flag is false until the user taps Rate in the dialog, so the rating dialog
        // opens on each launch until then; tapping Later leaves the flag unset.
        prefs = getSharedPreferences("meditation", MODE_PRIVATE);
        boolean show = prefs.getBoolean("show", false);
        if (!show) {
            rateApp();
        }

    }


    /*Broadcast Listener*/
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Calls play(), which toggles rather than only stopping: with playback on it pauses all
        // streams and cancels the notification; the broadcast's "id" extra is not read.
        @Override
        public void onReceive(Context context, Intent intent) {
            play();
        }
    };


    /*This will allocate the UI of the activity*/
    private void initUI() {
        // Looked up once so updatePlayUI and updatePauseUI can show and hide it.
        controller = findViewById(R.id.controls);

        // This activity is the click listener for every button below; onClick tells them apart by
        // view id.
        ImageButton setting = findViewById(R.id.btn_setting);
        setting.setOnClickListener(this);

        /*Main Button Controls */
        controlPlay = findViewById(R.id.control_play);
        controlPlay.setOnClickListener(this);

        controlTimer = findViewById(R.id.control_timer);
        controlTimer.setOnClickListener(this);

        ImageButton controlVolume = findViewById(R.id.control_volume);
        controlVolume.setOnClickListener(this);

        // Countdown text; shown by the timer's ticks and hidden whenever the timer is cancelled or
        // finishes.
        timeHolder = findViewById(R.id.text_timer_counter);

        /*This section contains the track sounds controls */
        ImageButton flute = findViewById(R.id.btn_flute_1);
        flute.setOnClickListener(this);

        ImageButton bird = findViewById(R.id.btn_bird);
        bird.setOnClickListener(this);

        ImageButton guitar = findViewById(R.id.btn_guitar);
        guitar.setOnClickListener(this);

        ImageButton bell = findViewById(R.id.btn_bell);
        bell.setOnClickListener(this);

        ImageButton piano_2 = findViewById(R.id.btn_piano_2);
        piano_2.setOnClickListener(this);

        ImageButton melody = findViewById(R.id.btn_melody);
        melody.setOnClickListener(this);

        ImageButton butterfly = findViewById(R.id.btn_butterfly);
        butterfly.setOnClickListener(this);

        ImageButton infinite = findViewById(R.id.btn_infinite);
        infinite.setOnClickListener(this);

        ImageButton chimes = findViewById(R.id.btn_chimes);
        chimes.setOnClickListener(this);

        ImageButton creek = findViewById(R.id.btn_creek);
        creek.setOnClickListener(this);

        ImageButton rain = findViewById(R.id.btn_rain);
        rain.setOnClickListener(this);

        ImageButton wind = findViewById(R.id.btn_wind);
        wind.setOnClickListener(this);

        ImageButton noice = findViewById(R.id.btn_noice);
        noice.setOnClickListener(this);

        ImageButton forest = findViewById(R.id.btn_forest);
        forest.setOnClickListener(this);


        /*Playback volume control*/
        seekBird = findViewById(R.id.seek_bird);
        seekButterfly = findViewById(R.id.seek_butterfly);
        seekChimes = findViewById(R.id.seek_chimes);
        seekCreek = findViewById(R.id.seek_creek);
        // The guitar slider uses the layout id seek_music; this pairing is what ties that slider
        // to streamGuitar.
        seekGuitar = findViewById(R.id.seek_music);
        seekInfinite = findViewById(R.id.seek_infinite);
        seekMelody = findViewById(R.id.seek_melody);
        seekFlute1 = findViewById(R.id.seek_flute_1);
        seekWind = findViewById(R.id.seek_wind);
        seekBell = findViewById(R.id.seek_bell);
        seekPiano2 = findViewById(R.id.seek_piano_2);
        seekRain = findViewById(R.id.seek_rain);
        seekNoice = findViewById(R.id.seek_noice);
        seekForest = findViewById(R.id.seek_forest);


    }


    /*This will show the rating dialog on launch until the app is rated*/
    private void rateApp() {
        // Builds the rating dialog from dialog_rate; both buttons dismiss it, and only Rate
        // records that it should not appear again.
        final Dialog rateus_dialog = new Dialog(MainAct.this);
        rateus_dialog.setContentView(R.layout.dialog_rate);
        Button btn_rate = rateus_dialog.findViewById(R.id.btn_rate);
        Button btn_later = rateus_dialog.findViewById(R.id.btn_later);
        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes to the same "meditation" file that onCreate reads, so the next launch
                // sees show = true and skips this dialog.
                SharedPreferences.Editor editor = getSharedPreferences("meditation", MODE_PRIVATE).edit();
                editor.putBoolean("show", true);//This should be true
                editor.apply();

                // Opens the store page before dismissing; see rateIntent for the fallback when no
                // store app is installed.
                rateIntent();
                rateus_dialog.dismiss();
            }
        });
        btn_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateus_dialog.dismiss();
            }
        });
        // Skips showing a dialog over an activity that is already closing, which Android would
        // reject.
        if (!isFinishing()) {
            rateus_dialog.show();
        }
    }


    /*All tracks sound listener */
    private void initSeekbarListener() {
        // Each listener reads its stream field when the callback fires, so it acts on the track's
        // latest stream; a progress of 40 gives a volume of 0.4 on both channels. fromUser is
        // ignored, so changes made in code also reach setVolume.
        seekFlute1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamFlute1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same pattern as the flute slider: progress goes to setVolume for streamBird, and the
        // touch callbacks do nothing.
        seekBird.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamBird);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Moves the volume of streamGuitar, the stream started by the guitar button.
        seekGuitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamGuitar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });

        seekBell.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamBell);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekPiano2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamPiano2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekMelody.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamMelody);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The butterfly slider controls the stream playing the "music" clip.
        seekButterfly.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamButterfly);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The infinite slider controls the stream playing the "music2" clip.
        seekInfinite.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamInfinite);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekChimes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamChimes);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekCreek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamCreek);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekRain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamRain);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekWind.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamWind);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekNoice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamNoice);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The forest slider pairs with the boolForests flag in onClick.
        seekForest.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(progress, streamForest);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }


    /**
     * Track cases toggle one clip: when off, playMusic starts it at its slider's level, the slider
     * is shown and updatePlayUI runs; when on, the stream is stopped, the slider hidden and
     * updatePauseUI runs. The control cases handle play/pause, the timer, the system volume and
     * settings.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.btn_flute_1:
                if (!boolFlute1) {
                    // The new stream starts at the slider's current level, so a track last set to
                    // 30 resumes at 0.3 rather than resetting to the default.
                    streamFlute1 = playMusic(soundFlute1, seekFlute1);
                    seekFlute1.setVisibility(View.VISIBLE);
                    boolFlute1 = true;
                    // updatePlayUI calls autoResume, so starting one track while playback is
                    // paused also resumes every track that was paused.
                    updatePlayUI();
                } else {
                    // A stopped stream cannot be resumed; the next start of this track gets a
                    // fresh stream id from playMusic.
                    stopMusic(streamFlute1);
                    boolFlute1 = false;
                    seekFlute1.setVisibility(View.GONE);
                    // Only acts if this was the last active track; otherwise the others keep
                    // playing and the controls stay visible.
                    updatePauseUI();
                }

                break;
            case R.id.btn_bird:
                if (!boolBird) {
                    streamBird = playMusic(soundBird, seekBird);
                    seekBird.setVisibility(View.VISIBLE);
                    boolBird = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamBird);
                    boolBird = false;
                    seekBird.setVisibility(View.GONE);
                    updatePauseUI();
                }

                break;
            case R.id.btn_bell:
                if (!boolBell) {
                    streamBell = playMusic(soundBell, seekBell);
                    seekBell.setVisibility(View.VISIBLE);
                    boolBell = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamBell);
                    boolBell = false;
                    seekBell.setVisibility(View.GONE);
                    updatePauseUI();
                }

                break;
            case R.id.btn_piano_2:
                if (!boolPiano2) {
                    streamPiano2 = playMusic(soundPiano2, seekPiano2);
                    seekPiano2.setVisibility(View.VISIBLE);
                    boolPiano2 = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamPiano2);
                    boolPiano2 = false;
                    seekPiano2.setVisibility(View.GONE);
                    updatePauseUI();
                }

                break;

            case R.id.btn_melody:
                if (!boolMelody) {
                    streamMelody = playMusic(soundMelody, seekMelody);
                    seekMelody.setVisibility(View.VISIBLE);
                    boolMelody = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamMelody);
                    boolMelody = false;
                    seekMelody.setVisibility(View.GONE);
                    updatePauseUI();
                }

                break;

            case R.id.btn_guitar:
                if (!boolGuitar) {
                    streamGuitar = playMusic(soundGuitar, seekGuitar);
                    seekGuitar.setVisibility(View.VISIBLE);
                    boolGuitar = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamGuitar);
                    boolGuitar = false;
                    seekGuitar.setVisibility(View.GONE);
                    updatePauseUI();
                }

                break;

            case R.id.btn_butterfly:
                if (!boolButterfly) {
                    streamButterfly = playMusic(soundButterfly, seekButterfly);
                    seekButterfly.setVisibility(View.VISIBLE);
                    boolButterfly = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamButterfly);
                    boolButterfly = false;
                    seekButterfly.setVisibility(View.GONE);
                    updatePauseUI();
                }
                break;
            // The infinite button plays the "music2" clip loaded into soundInfinite.
            case R.id.btn_infinite:
                if (!boolInfinite) {
                    streamInfinite = playMusic(soundInfinite, seekInfinite);
                    seekInfinite.setVisibility(View.VISIBLE);
                    boolInfinite = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamInfinite);
                    boolInfinite = false;
                    seekInfinite.setVisibility(View.GONE);
                    updatePauseUI();
                }
                break;
            case R.id.btn_chimes:
                if (!boolChimes) {
                    streamChimes = playMusic(soundChimes, seekChimes);
                    seekChimes.setVisibility(View.VISIBLE);
                    boolChimes = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamChimes);
                    boolChimes = false;
                    seekChimes.setVisibility(View.GONE);
                    updatePauseUI();
                }
                break;
            case R.id.btn_creek:
                if (!boolCreek) {
                    streamCreek = playMusic(soundCreek, seekCreek);
                    seekCreek.setVisibility(View.VISIBLE);
                    boolCreek = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamCreek);
                    boolCreek = false;
                    seekCreek.setVisibility(View.GONE);
                    updatePauseUI();
                }
                break;

            case R.id.btn_rain:
                if (!boolRain) {
                    streamRain = playMusic(soundRain, seekRain);
                    seekRain.setVisibility(View.VISIBLE);
                    boolRain = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamRain);
                    boolRain = false;
                    seekRain.setVisibility(View.GONE);
                    updatePauseUI();
                }
                break;

            case R.id.btn_wind:
                if (!boolWind) {
                    streamWind = playMusic(soundWind, seekWind);
                    seekWind.setVisibility(View.VISIBLE);
                    boolWind = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamWind);
                    boolWind = false;
                    seekWind.setVisibility(View.GONE);
                    updatePauseUI();
                }
                break;

            case R.id.btn_noice:
                if (!boolNoice) {
                    streamNoice = playMusic(soundNoice, seekNoice);
                    seekNoice.setVisibility(View.VISIBLE);
                    boolNoice = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamNoice);
                    boolNoice = false;
                    seekNoice.setVisibility(View.GONE);
                    updatePauseUI();
                }
                break;

            case R.id.btn_forest:
                // This track's flag is boolForests; it must also appear in the all-off checks in
                // updatePauseUI and play.
                if (!boolForests) {
                    streamForest = playMusic(soundForest, seekForest);
                    seekForest.setVisibility(View.VISIBLE);
                    boolForests = true;
                    updatePlayUI();
                } else {
                    stopMusic(streamForest);
                    boolForests = false;
                    seekForest.setVisibility(View.GONE);
                    updatePauseUI();
                }
                break;

            case R.id.control_play:
                play();
                break;
            case R.id.control_timer:
                // The timer pauses playback when it ends, so it is offered only while something is
                // audible; otherwise a toast asks the user to start playback.
                if (playback) {
                    timePicker();
                } else {
                    Toast.makeText(context, "Start playback first", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.control_volume:
                // Opens a dialog that changes the device's music volume, separate from the
                // per-track sliders.
                volumeControls();
                break;
            case R.id.btn_setting:
                // Opens the settings screen on top of this one; playback state here is left as it
                // is.
                Intent settings = new Intent(context, SettingAct.class);
                startActivity(settings);
                break;
        }
    }

    /*Main Button Controls */

    private void updatePlayUI() {
        // Marks playback on, resumes streams paused earlier and posts the notification, then shows
        // the controls.
        playback = true;
        autoResume();
        controller.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after a track is stopped and once at startup; it does anything only when all fourteen
     * flags are false.
     */
    private void updatePauseUI() {
        if (!boolFlute1 && !boolBird && !boolChimes && !boolInfinite && !boolMelody && !boolBell && !boolPiano2 && !boolButterfly && !boolGuitar && !boolCreek && !boolRain && !boolWind && !boolNoice && !boolForests) {
            playback = false;

            controller.setVisibility(View.GONE);
            // With nothing playing, the ongoing notification and its stop button are removed.
            cancelNotification();

            // A running sleep timer is stopped and its countdown hidden so it cannot fire play()
            // over an empty mix.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                timeHolder.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Priority 1 is passed to load; the returned sample id is what mSoundPool.play needs later.
     */
    private int loadSound(int resId) {
        return mSoundPool.load(context, resId, 1);
    }

    /**
     * Also sets the main button to the pause icon, since at least one stream is now sounding.
     */
    private int playMusic(int soundID, SeekBar seekBar) {

        // Both channels start at the track's seek bar level (0.5 at its first 50), loop -1 repeats
        // without end, and rate 1 is normal speed. A return of 0 means SoundPool could not start
        // the stream.
        float volume = (float) seekBar.getProgress() / 100;
        int streamID = mSoundPool.play(soundID, volume, volume, 1, -1, 1f);
        controlPlay.setImageResource(R.drawable.ic_pause_white);
        return streamID;
    }

    /**
     * With no track on it shows "Select Track" and clears playback; otherwise it toggles: playing
     * pauses all streams, swaps to the play icon, removes the notification and stops the timer,
     * while paused resumes them, swaps to the pause icon and reposts the notification.
     */
    private void play() {

        if (!boolFlute1 && !boolBird && !boolChimes && !boolInfinite && !boolMelody && !boolBell && !boolPiano2 && !boolButterfly && !boolGuitar && !boolCreek && !boolRain && !boolWind && !boolNoice && !boolForests) {
            Toast.makeText(context, "Select Track", Toast.LENGTH_SHORT).show();
            playback = false;
        } else {
            if (playback) {
                // autoPause pauses every active stream in the pool, and autoResume below resumes
                // only the streams it paused, so individually stopped tracks stay stopped.
                mSoundPool.autoPause();
                controlPlay.setImageResource(R.drawable.ic_play_white);
                playback = false;
                cancelNotification();

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    timeHolder.setVisibility(View.GONE);
                }
            } else {
                // Reached from the play button, the notification's stop button or the timer's end
                // whenever playback is off.
                mSoundPool.autoResume();
                controlPlay.setImageResource(R.drawable.ic_pause_white);
                playback = true;
                showNotification();

            }

        }
    }

    /**
     * Called each time a track starts; it resumes streams left paused by play() and reposts the
     * notification, which replaces the previous one because the id is fixed.
     */
    private void autoResume() {
        mSoundPool.autoResume();
        showNotification();

    }

    /**
     * Stops one looping stream; the other tracks keep playing.
     */
    private void stopMusic(int streamID) {
        mSoundPool.stop(streamID);
    }


    /**
     * vol is a double, so the division keeps the fraction: 75 becomes 0.75, not the 0 that integer
     * division would give; both channels get the same level.
     */
    private void setVolume(double vol, int streamID) {
        float volume = (float) (vol / 100);
        mSoundPool.setVolume(streamID, volume, volume);
    }


    /*Control related only to the media*/
    private void volumeControls() {
        // The slider's range is the music stream's maximum volume index and its start value is the
        // current index, so each step is one system volume step.
        final Dialog volume = new Dialog(this);
        volume.setContentView(R.layout.dialog_volume);
        SeekBar volumeSeekbar = volume.findViewById(R.id.volumeSeekbar);
        // Any exception while wiring the slider is printed and the dialog is still shown.
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // progress is applied as an absolute volume index; flag 0 means no system
                    // volume panel or sound accompanies the change.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }
        if (!isFinishing()) {
            volume.show();
        }
    }


    /**
     * Offers 10, 20, 30 and 60 minute timers; each choice starts the countdown and closes the
     * dialog, and Cancel stops any running timer and hides the counter.
     */
    private void timePicker() {
        /*Create Dialog*/
        final Dialog timerPopup = new Dialog(this);
        timerPopup.setContentView(R.layout.dialog_timer);

        /*Views*/
        TextView time10 = timerPopup.findViewById(R.id.time_10);
        TextView time20 = timerPopup.findViewById(R.id.time_20);
        TextView time30 = timerPopup.findViewById(R.id.time_30);
        TextView time60 = timerPopup.findViewById(R.id.time_60);
        TextView timerCancel = timerPopup.findViewById(R.id.timerCancel);

        /*On click Listener*/
        time10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10 × 60 × 1000 = 600,000 ms; the other options scale the same way, up to
                // 3,600,000 ms for an hour.
                startStopWatch(10 * 60 * 1000);
                timerPopup.dismiss();
            }
        });
        time20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStopWatch(20 * 60 * 1000);
                timerPopup.dismiss();
            }
        });
        time30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStopWatch(30 * 60 * 1000);
                timerPopup.dismiss();
            }
        });
        time60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStopWatch(60 * 60 * 1000);
                timerPopup.dismiss();
            }
        });

        // Attaching the Cancel listener after show still works, because clicks are handled on this
        // same thread only after this method returns.
        if (!isFinishing()) {
            timerPopup.show();
        }

        timerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerPopup.dismiss();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                timeHolder.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Both branches build the same one-second-tick timer; when a timer already exists it is
     * cancelled first so only one countdown runs, and that branch's onFinish also cancels itself.
     */
    private void startStopWatch(int countTime) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = new CountDownTimer(countTime, 1000) {
                @SuppressLint("DefaultLocale")
                @Override
                public void onTick(long millisUntilFinished) {
                    // Guards the case where a tick reports no time left by cancelling the timer
                    // from inside its own callback.
                    if (millisUntilFinished == 0) {
                        countDownTimer.cancel();
                    }
                    timeHolder.setVisibility(View.VISIBLE);
                    // Hours, minutes mod 60 and seconds mod 60 of the remaining time: 3,600,000 ms
                    // shows 01:00:00, and a value a few ms under 600,000 shows 00:09:59 because
                    // each unit is floored.
                    String timePlate = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
                    timeHolder.setText(timePlate);
                }

                @Override
                public void onFinish() {
                    // When time runs out, play() toggles playback; if playback is on, this pauses
                    // all tracks, clears the notification and icon, and cancels the timer.
                    play();
                    countDownTimer.cancel();
                    timeHolder.setVisibility(View.GONE);
                }
            }.start();
        } else {
            countDownTimer = new CountDownTimer(countTime, 1000) {
                @SuppressLint("DefaultLocale")
                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished == 0) {
                        countDownTimer.cancel();
                    }
                    timeHolder.setVisibility(View.VISIBLE);
                    String timePlate = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));
                    timeHolder.setText(timePlate);
                }

                @Override
                public void onFinish() {
                    // Same end-of-timer step as the other branch: play() toggles playback, then
                    // the counter is hidden.
                    play();
                    timeHolder.setVisibility(View.GONE);
                }
            }.start();
        }

    }


    /**
     * Posts an ongoing notification with a custom layout; tapping it brings this activity forward
     * (CLEAR_TOP reuses an existing instance), and its stop button sends the "STOP_MUSIC"
     * broadcast that the receiver turns into play().
     */
    private void showNotification() {

        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.la_notification);
        Intent intentMainActivity = new Intent(context, MainAct.class);
        intentMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, updating
        // its extras instead of creating new ones.
        PendingIntent pendingIntentMainActivity = PendingIntent.getActivity(this, 0, intentMainActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent broadcastIntent = new Intent("STOP_MUSIC");
        broadcastIntent.putExtra("id", notificationID);
        // The broadcast carries the notification id as an extra; the receiver only uses the action
        // to trigger play().
        PendingIntent stopIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationView.setOnClickPendingIntent(R.id.btn_notification_stop, stopIntent);

        // The channel id "channel" must match the channel created below on Android 8 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel");
        // setOngoing keeps the user from swiping the notification away while sound plays.
        builder.setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCustomContentView(notificationView)
                .setContentIntent(pendingIntentMainActivity);//Important*
        // Newer devices get a tinted white icon, while older ones use a drawable from the push
        // library's default set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notifiaction_small_white);
            builder.setColor(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
        }

        // From Android 8 a notification is dropped unless its channel exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Created with low importance so posting the notification makes no sound; creating a
            // channel that already exists leaves it unchanged.
            notificationManager.createNotificationChannel(new NotificationChannel("channel", "Playback", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.notify(notificationID, builder.build());
    }

    /**
     * Removes the playback notification by its id, then cancelAll clears every other notification
     * this app has posted as well.
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationID);
            notificationManager.cancelAll();
        }

    }

    /**
     * The market: link opens the store app; if no app handles it, the error is logged and the same
     * page is opened as a web link instead.
     */
    private void rateIntent() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            Log.e("customError rateIntent", anfe.getMessage());
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Replaces the default back behaviour without calling super, so the activity closes only
     * through the dialog's Exit button; the other buttons rate the app or keep the user here.
     */
    @Override
    public void onBackPressed() {
        final Dialog exit_dialog = new Dialog(MainAct.this);
        exit_dialog.setContentView(R.layout.dialog_exit);

        Button btnRateFromExit = exit_dialog.findViewById(R.id.btn_rate_from_exit);
        Button btnExit = exit_dialog.findViewById(R.id.btn_exit);
        Button btnNo = exit_dialog.findViewById(R.id.btn_no);

        btnRateFromExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_dialog.dismiss();
                rateIntent();
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_dialog.dismiss();
                // finish runs 200 ms after the dialog is dismissed, so the dismissal is processed
                // before the activity closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },200);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            exit_dialog.show();
        }
    }

    /**
     * Walks the view tree depth-first, clearing each background drawable's callback so it no
     * longer refers to its view, and empties each group only after its children are handled.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * The notification, timer, pool and ad are released first; after mSoundPool.release the stored
     * sample and stream ids no longer refer to anything.
     */
    @Override
    protected void onDestroy() {
        cancelNotification();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mSoundPool.release();

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
        // RootView must be the id of the layout's root so the whole tree is walked.
        unbindDrawables(findViewById(R.id.RootView));
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }


}
