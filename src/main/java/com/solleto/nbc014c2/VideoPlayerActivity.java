/*
 * Plays a program as one ExoPlayer playlist of four segments with ad pods between them, showing a
 * countdown wheel over each pod and, for some pods, a skip option. onCreate picks the segment
 * files from the SELECTED_MEDIA intent extra and the pod layout from the rotation code (session
 * value first, then preferences), then starts playback. A Player.Listener does the rest: on each
 * automatic or playlist-change transition into an ad it reads the cai query parameter and, per
 * rotation and index, sets the pod fields and starts a fresh CountDownTimer through wrappedTimer;
 * at the end of the playlist it counts the session and moves to ConcludedActivity.
 * dispatchKeyEvent consumes every key except fast-forward and, once a skippable pod's wait is
 * over, lets the center key store the elapsed time and jump ahead. The listener, both timers and
 * the key handler all read and write the same mutable fields.
 */
package com.solleto.nbc014c2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.solleto.nbc014c2.data.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends MSAppCompatActivity {

    private static final String LOG_TAG = "VideoPlayerActivity";
    // The system property media.server points the app at another media server; read per activity.
    private final String MEDIA_SERVER = System.getProperty("media.server", "https://media.example");
    /**
     * Program segment URLs are built on this base and ad URLs on BASE_AD_URL; the listener tells
     * the two apart by the "/ads/" part of the item's URI.
     */
    private final String BASE_CONTENT_URL = MEDIA_SERVER + "/STUDY014/video/program/";
    private final String BASE_AD_URL = MEDIA_SERVER + "/STUDY014/video/ads/";
    /**
     * Rotation code set in onCreate; it selects the playlist layout there and, in the listener,
     * which ad indices start a pod timer and with what lengths.
     */
    private String rotation = "";
    private String cell = "";
    private String memberid = "";
    /**
     * Value of the SELECTED_MEDIA intent extra, which selects the set of four segment files.
     */
    private String selectedMedia = "";
    private String currentMedia = "";

    private ArrayList<String> selectedShowSegs = null;
    /**
     * Flipped by the play/pause key and read nowhere else in this class.
     */
    private Boolean isPaused = false;

    ExoPlayer exoPlayer;
    PlayerView styledPlayerView;
    PlayerControlView styledPlayerControlView;
    Button btnSkipAd;
    ImageView ivSkipButton;
    int pass;
    SharedPreferences prefs;
    PlayerNotificationManager playerNotificationManager;
    CircularProgressIndicator progressWheel;
    TextView tvCountdown, tvSkipCountdown;
    /**
     * Counts transitions the listener handles (automatic or playlist change); it only appears in a
     * log line.
     */
    int segmentCount = 0;
    long adsPodDuration = 120L;
    boolean isAd = false;
    /**
     * cai value of the ad now playing, parsed from its URI in the listener; the skip path adds one
     * to it.
     */
    int currentAdIndex = 0;
    int adsCount = 5;
    /**
     * Segment items chosen in onCreate from selectedMedia and added around the ads.
     */
    MediaItem ps1, ps2, ps3, ps4, intro;
    /**
     * Length in milliseconds of the next timer wrappedTimer builds, not seconds: 60000 for a
     * one-minute pod.
     */
    int podTimerDuration = 9;
    /**
     * How far the wheel drops on each tick, chosen per pod so that the wheel is close to zero when
     * the timer ends.
     */
    float progressFactor = 16.66f;
    boolean isTimerRunning = false;
    int adPodCount = 0;
    /**
     * Current pod timer; null until the first pod calls wrappedTimer, then replaced by each later
     * call.
     */
    CountDownTimer cdt = null;
    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    String currentAd;

    /**
     * Last value written to the SESSION preference, the count of finished playthroughs.
     */
    int session = 0;

    /**
     * Seconds shown on the countdown label; decremented each tick and clamped at zero.
     */
    int adDuration = 30;
    /**
     * Decremented alongside adDuration but never shown on screen.
     */
    int countDownDuration = 30;

    /**
     * Wheel fill, counted down from 100 by progressFactor per tick; most pod branches and the skip
     * path put it back to 100.
     */
    float progress = 100;

    int mediaSegmentCount = 0;
    /**
     * True while the current pod may be skipped once its wait is over; set per pod in the listener
     * and cleared on program segments and after a skip.
     */
    boolean isSkippable = false;
    /**
     * Set by the tick that finds the wait over; the center key skips only when this and
     * isSkippable are both true.
     */
    boolean canSkip = false;
    /**
     * startTime is stamped when wrappedTimer builds a pod timer and endTime when the viewer skips;
     * the gap between them becomes the stored skip value.
     */
    Date startTime, endTime;
    int durationToSkip = 0;
    /**
     * Ticks left before the skip button may show; the TV4 and TV5 skippable pods set it to 66.
     */
    int untilSkipDuration = 0;
    int cai = 0;

    /**
     * Seconds taken off the elapsed pod time before it is stored as the skip value; 60 for TV4 and
     * TV5 rotations, 0 for the others.
     */
    long skipFactor = 0L;

    /**
     * Stamps startTime for the skip calculation, marks an ad as playing and builds a new timer
     * into cdt; it does not start it, so every caller follows it with cdt.start().
     */
    void wrappedTimer() {
        startTime = new Date();
        isAd = true;
        // The length is podTimerDuration in milliseconds with a one-second tick, so each counter
        // in onTick moves by one per second. 60000 gives about 60 ticks and 75200 about 75. Set
        // podTimerDuration, progressFactor and the countdown fields before calling, because the
        // timer is built from them here.
        cdt = new CountDownTimer(podTimerDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i("VPA", "onTick...");
                // Set on every tick; only onFinish clears it, and only when isAd is false at that
                // moment.
                isTimerRunning = true;
                // The counter updates and view changes are posted with runOnUiThread, so they run
                // on the main thread in the order the ticks arrive.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each tick shows the wheel and label again and hides the button; a
                        // skippable pod whose wait is over shows the button again further down, so
                        // it stays visible from that tick on.
                        progressWheel.setVisibility(View.VISIBLE);
                        tvCountdown.setVisibility(View.VISIBLE);
                        btnSkipAd.setVisibility(View.INVISIBLE);


                        // Worked example: with 1.6 per tick, 60 ticks take the wheel from 100 to
                        // 100 - 96 = 4; it nears zero but stays above it.
                        progress = progress - progressFactor;
                        progressWheel.setProgress((int)progress, true);
                        adDuration--;
                        countDownDuration--;
                        untilSkipDuration--;
                        durationToSkip++;

                        if(adDuration < 0) adDuration = 0;

                        // The button check runs only once the wait has gone below zero. Starting
                        // from 66, that is the 67th tick, which leaves 76 - 67 = 9 seconds on the
                        // label for a TV4 pod.
                        if(untilSkipDuration < 0) {
                            if(isSkippable) {
                                btnSkipAd.setVisibility(View.VISIBLE);
                                canSkip = true;
                            }
                            else {
                                canSkip = false;
                            }
                        }
                        // The label shows plain seconds, such as "45", not the m:ss form of
                        // formatCountdown.
                        tvCountdown.setText(Integer.toString(adDuration));

                    }
                });
            }

            // Hides the overlay when the time runs out. progress goes back to 100 only when isAd
            // is false; wrappedTimer sets isAd true and only the skip path and skipCdt's onFinish
            // clear it, so the pod branches reset progress themselves before they start a timer.
            @Override
            public void onFinish() {
                Log.i("VPA", "onFinish...");
                if(!isAd) {
                    isTimerRunning = false;
                    progress = 100;
                }
                progressWheel.setVisibility(View.INVISIBLE);
                tvCountdown.setVisibility(View.INVISIBLE);
                btnSkipAd.setVisibility(View.INVISIBLE);
                cdt.cancel();
            }
        };
    }

    /**
     * A 60-second timer with a one-second tick that moves the same counters as cdt but leaves the
     * views alone on each tick; on finish it clears isAd and hides the overlay.
     */
    CountDownTimer skipCdt = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            progress = progress - progressFactor;
            progressWheel.setProgress((int) progress, true);
            adDuration--;
            countDownDuration--;
            untilSkipDuration--;
            durationToSkip++;
        }

        @Override
        public void onFinish() {
            // Unlike cdt's onFinish, this clears isAd, so the next cdt that finishes will also
            // reset isTimerRunning and progress.
            isAd = false;
            progressWheel.setVisibility(View.INVISIBLE);
            tvCountdown.setVisibility(View.INVISIBLE);
            btnSkipAd.setVisibility(View.INVISIBLE);
            skipCdt.cancel();
        }
    };

    /**
     * Sets up the window, views and one shared player, resolves rotation and member id, builds the
     * playlist, attaches the listener, then prepares and plays. The playlist must be filled before
     * prepare() so that playback starts on its first item.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show over the lock screen, wake the display and keep it on, full screen.
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The listener's body is empty, so it takes no action on any focus change.
        audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };

        this.setContentView(R.layout.activity_video_player_redux);

        // The wheel, the label and the skip button start hidden; only the pod timers, the listener
        // and the skip path change their visibility afterwards.
        progressWheel = findViewById(R.id.progress_wheel);
        progressWheel.setVisibility(View.INVISIBLE);
        tvCountdown = findViewById(R.id.tvCountdown);
        tvCountdown.setVisibility(View.INVISIBLE);
        btnSkipAd = findViewById(R.id.btnSkipAd);
        btnSkipAd.setVisibility(View.INVISIBLE);

        prefs = getSharedPreferences(getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
        prefs.edit();

        this.styledPlayerView = findViewById(R.id.styledPlayerView);
        this.styledPlayerControlView = findViewById(R.id.player_control_view);
        // This player is shared by the player view, the control view and the notification manager;
        // it is released at the end of the playlist, on a playback error and in onStop.
        this.exoPlayer = new ExoPlayer.Builder(this).build();

        // With the seek and next/previous buttons hidden, the on-screen controls offer no way to
        // move between playlist items.
        styledPlayerView.setShowFastForwardButton(false);
        styledPlayerView.setShowRewindButton(false);
        styledPlayerView.setShowNextButton(false);
        styledPlayerView.setShowPreviousButton(false);
        styledPlayerView.setControllerAutoShow(false);

        styledPlayerView.setPlayer(exoPlayer);
        styledPlayerControlView.setShowFastForwardButton(false);
        styledPlayerControlView.setShowRewindButton(false);
        styledPlayerControlView.setShowNextButton(false);
        styledPlayerControlView.setShowPreviousButton(false);

        // A 1 ms show timeout makes the controller hide almost as soon as it appears;
        // dispatchKeyEvent also hides both controllers on every key.
        styledPlayerView.hideController();
        styledPlayerView.setControllerShowTimeoutMs(1);

        styledPlayerControlView.hide();
        styledPlayerControlView.setShowTimeoutMs(1);
        styledPlayerControlView.setPlayer(exoPlayer);

        // Builds the media notification for this player under Globals.NOTIFICATION_ID and the
        // "notify" channel id; fast-forward and rewind actions are turned off to match the
        // on-screen controls.
        playerNotificationManager = new PlayerNotificationManager.Builder(this, Globals.NOTIFICATION_ID, "notify").build();

        playerNotificationManager.setUseFastForwardAction(false);
        playerNotificationManager.setUseRewindAction(false);
        playerNotificationManager.setPlayer(exoPlayer);

        // Playback begins as soon as prepare() has buffered enough; the play() call at the end of
        // onCreate sets the same flag again.
        exoPlayer.setPlayWhenReady(true);

        // A session value wins over the stored preference, and the default applies only when both
        // are absent: no session "rotation" and no ROTATION preference gives "TV4A".
        if(Globals.SESSION.get("rotation") != null) {
            this.rotation = Globals.SESSION.get("rotation");
        }
        else {
            this.rotation = prefs.getString("ROTATION", "TV4A");
        }

        if(Globals.SESSION.get("memberid") != null) {
            this.memberid = Globals.SESSION.get("memberid");
        }
        else {
            this.memberid = prefs.getString("memberid", "12345");
        }

        // A missing extra leaves selectedMedia null, and a switch on a null String throws
        // NullPointerException.
        this.selectedMedia = getIntent().getStringExtra("SELECTED_MEDIA");
        Log.i("VPA", "selectedMedia : " + selectedMedia);



        // Only two keys are recognised; for any other value ps1 to ps4 stay null.
        switch (selectedMedia) {
            case "PARKS_REC":
                ps1 = MediaItem.fromUri(BASE_CONTENT_URL+"ParksAndRec_PS1.mp4");
                ps2 = MediaItem.fromUri(BASE_CONTENT_URL+"ParksAndRec_PS2.mp4");
                ps3 = MediaItem.fromUri(BASE_CONTENT_URL+"ParksAndRec_PS3.mp4");
                ps4 = MediaItem.fromUri(BASE_CONTENT_URL+"ParksAndRec_PS4.mp4");
                break;
            case "TWISTED_METAL":
                ps1 = MediaItem.fromUri(BASE_CONTENT_URL+"TwistedMetal_PS1.mp4");
                ps2 = MediaItem.fromUri(BASE_CONTENT_URL+"TwistedMetal_PS2.mp4");
                ps3 = MediaItem.fromUri(BASE_CONTENT_URL+"TwistedMetal_PS3.mp4");
                ps4 = MediaItem.fromUri(BASE_CONTENT_URL+"TwistedMetal_PS4.mp4");
                break;
        }


        // Build the playlist: program segments with ad pods in between.
        switch(rotation) {
            // Every TV4 and TV5 case builds the same eleven items in order: ps1, ads 1 and 2, ps2,
            // ads 3 to 5, ps3, ads 6 and 7, ps4. The cai parameter numbers the ads 1 to 7 in
            // playlist order. Only the fifth ad changes: TV4 cases use a file ending in 15 and TV5
            // cases one ending in 30. Any rotation outside these twelve adds nothing to the
            // playlist.
            case "TV4A":
                // The session "ad" value is the fifth ad's file name without its extension.
                Globals.SESSION.put("ad", "Chevy_15");

                exoPlayer.addMediaItem(ps1);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C1_University_of_Phoenix_30.mp4?cai=1"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C2_Nature_Made_30.mp4?cai=2"));
                exoPlayer.addMediaItem(ps2);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C3_Google_Pixel_30.mp4?cai=3"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C4_PNC_Bank_30.mp4?cai=4"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"Chevy_15.mp4?cai=5"));
                exoPlayer.addMediaItem(ps3);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C5_Chanel_30.mp4?cai=6"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C6_Carnival_30.mp4?cai=7"));
                exoPlayer.addMediaItem(ps4);
                break;
            case "TV4B":
                Globals.SESSION.put("ad", "TMobile_15");

                exoPlayer.addMediaItem(ps1);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C1_University_of_Phoenix_30.mp4?cai=1"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C2_Nature_Made_30.mp4?cai=2"));
                exoPlayer.addMediaItem(ps2);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C3_Google_Pixel_30.mp4?cai=3"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C4_PNC_Bank_30.mp4?cai=4"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"TMobile_15.mp4?cai=5"));
                exoPlayer.addMediaItem(ps3);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C5_Chanel_30.mp4?cai=6"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C6_Carnival_30.mp4?cai=7"));
                exoPlayer.addMediaItem(ps4);
                break;
            case "TV4C":
                Globals.SESSION.put("ad", "State_Farm_15");

                exoPlayer.addMediaItem(ps1);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C1_University_of_Phoenix_30.mp4?cai=1"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C2_Nature_Made_30.mp4?cai=2"));
                exoPlayer.addMediaItem(ps2);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C3_Google_Pixel_30.mp4?cai=3"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C4_PNC_Bank_30.mp4?cai=4"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"State_Farm_15.mp4?cai=5"));
                exoPlayer.addMediaItem(ps3);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C5_Chanel_30.mp4?cai=6"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C6_Carnival_30.mp4?cai=7"));
                exoPlayer.addMediaItem(ps4);
                break;
            case "TV4D":
                Globals.SESSION.put("ad", "TJ_Maxx_15");

                exoPlayer.addMediaItem(ps1);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C1_University_of_Phoenix_30.mp4?cai=1"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C2_Nature_Made_30.mp4?cai=2"));
                exoPlayer.addMediaItem(ps2);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C3_Google_Pixel_30.mp4?cai=3"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C4_PNC_Bank_30.mp4?cai=4"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"TJ_Maxx_15.mp4?cai=5"));
                exoPlayer.addMediaItem(ps3);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C5_Chanel_30.mp4?cai=6"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C6_Carnival_30.mp4?cai=7"));
                exoPlayer.addMediaItem(ps4);
                break;
            case "TV4E":
                Globals.SESSION.put("ad", "Dixie_Plates_15");

                exoPlayer.addMediaItem(ps1);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C1_University_of_Phoenix_30.mp4?cai=1"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C2_Nature_Made_30.mp4?cai=2"));
                exoPlayer.addMediaItem(ps2);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C3_Google_Pixel_30.mp4?cai=3"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C4_PNC_Bank_30.mp4?cai=4"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"Dixie_Plates_15.mp4?cai=5"));
                exoPlayer.addMediaItem(ps3);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C5_Chanel_30.mp4?cai=6"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C6_Carnival_30.mp4?cai=7"));
                exoPlayer.addMediaItem(ps4);
                break;
            case "TV4F":
                Globals.SESSION.put("ad", "Panda_Express_15");

                exoPlayer.addMediaItem(ps1);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C1_University_of_Phoenix_30.mp4?cai=1"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C2_Nature_Made_30.mp4?cai=2"));
                exoPlayer.addMediaItem(ps2);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C3_Google_Pixel_30.mp4?cai=3"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C4_PNC_Bank_30.mp4?cai=4"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"Panda_Express_15.mp4?cai=5"));
                exoPlayer.addMediaItem(ps3);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C5_Chanel_30.mp4?cai=6"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C6_Carnival_30.mp4?cai=7"));
                exoPlayer.addMediaItem(ps4);
                break;
            case "TV5A":
                Globals.SESSION.put("ad", "Chevy_30");

                exoPlayer.addMediaItem(ps1);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C1_University_of_Phoenix_30.mp4?cai=1"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C2_Nature_Made_30.mp4?cai=2"));
                exoPlayer.addMediaItem(ps2);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C3_Google_Pixel_30.mp4?cai=3"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C4_PNC_Bank_30.mp4?cai=4"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"Chevy_30.mp4?cai=5"));
                exoPlayer.addMediaItem(ps3);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C5_Chanel_30.mp4?cai=6"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C6_Carnival_30.mp4?cai=7"));
                exoPlayer.addMediaItem(ps4);
                break;
            case "TV5B":
                Globals.SESSION.put("ad", "TMobile_30");

                exoPlayer.addMediaItem(ps1);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C1_University_of_Phoenix_30.mp4?cai=1"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C2_Nature_Made_30.mp4?cai=2"));
                exoPlayer.addMediaItem(ps2);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C3_Google_Pixel_30.mp4?cai=3"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C4_PNC_Bank_30.mp4?cai=4"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"TMobile_30.mp4?cai=5"));
                exoPlayer.addMediaItem(ps3);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C5_Chanel_30.mp4?cai=6"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C6_Carnival_30.mp4?cai=7"));
                exoPlayer.addMediaItem(ps4);
                break;
            case "TV5C":
                Globals.SESSION.put("ad", "State_Farm_30");

                exoPlayer.addMediaItem(ps1);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C1_University_of_Phoenix_30.mp4?cai=1"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C2_Nature_Made_30.mp4?cai=2"));
                exoPlayer.addMediaItem(ps2);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C3_Google_Pixel_30.mp4?cai=3"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C4_PNC_Bank_30.mp4?cai=4"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"State_Farm_30.mp4?cai=5"));
                exoPlayer.addMediaItem(ps3);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C5_Chanel_30.mp4?cai=6"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C6_Carnival_30.mp4?cai=7"));
                exoPlayer.addMediaItem(ps4);
                break;
            case "TV5D":
                Globals.SESSION.put("ad", "TJ_Maxx_30");

                exoPlayer.addMediaItem(ps1);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C1_University_of_Phoenix_30.mp4?cai=1"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C2_Nature_Made_30.mp4?cai=2"));
                exoPlayer.addMediaItem(ps2);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C3_Google_Pixel_30.mp4?cai=3"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C4_PNC_Bank_30.mp4?cai=4"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"TJ_Maxx_30.mp4?cai=5"));
                exoPlayer.addMediaItem(ps3);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C5_Chanel_30.mp4?cai=6"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C6_Carnival_30.mp4?cai=7"));
                exoPlayer.addMediaItem(ps4);
                break;
            case "TV5E":
                Globals.SESSION.put("ad", "Dixie_Plates_30");

                exoPlayer.addMediaItem(ps1);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C1_University_of_Phoenix_30.mp4?cai=1"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C2_Nature_Made_30.mp4?cai=2"));
                exoPlayer.addMediaItem(ps2);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C3_Google_Pixel_30.mp4?cai=3"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C4_PNC_Bank_30.mp4?cai=4"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"Dixie_Plates_30.mp4?cai=5"));
                exoPlayer.addMediaItem(ps3);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C5_Chanel_30.mp4?cai=6"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C6_Carnival_30.mp4?cai=7"));
                exoPlayer.addMediaItem(ps4);
                break;
            case "TV5F":
                Globals.SESSION.put("ad", "Panda_Express_30");

                exoPlayer.addMediaItem(ps1);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C1_University_of_Phoenix_30.mp4?cai=1"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C2_Nature_Made_30.mp4?cai=2"));
                exoPlayer.addMediaItem(ps2);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C3_Google_Pixel_30.mp4?cai=3"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C4_PNC_Bank_30.mp4?cai=4"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"Panda_Express_30.mp4?cai=5"));
                exoPlayer.addMediaItem(ps3);
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C5_Chanel_30.mp4?cai=6"));
                exoPlayer.addMediaItem(MediaItem.fromUri(BASE_AD_URL+"C6_Carnival_30.mp4?cai=7"));
                exoPlayer.addMediaItem(ps4);
                break;
        }

        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int pbs) {

                Log.i("PLAYBACKSTATE", "PBS : " + pbs);

                // On READY during an ad, only TV2 and TV3 rotations act: they show the overlay
                // again and call cdt.start(). A second start() runs the timer from its full length
                // again while the counters go on from their current values. READY also follows
                // each rebuffer, so this can fire several times within one pod.
                if (pbs == Player.STATE_READY && isAd) {

                    switch (rotation) {
                        case "TV2A":
                        case "TV2B":
                        case "TV2C":
                        case "TV2D":
                        case "TV2E":
                        case "TV2F":
                        case "TV3A":
                        case "TV3B":
                        case "TV3C":
                        case "TV3D":
                        case "TV3E":
                        case "TV3F":
                            progressWheel.setVisibility(View.VISIBLE);
                            tvCountdown.setVisibility(View.VISIBLE);
                            btnSkipAd.setVisibility(View.INVISIBLE);
                            cdt.start();
                            break;
                    }
                }
                else if(pbs == Player.STATE_ENDED) {
                    // Adds one to the stored playthrough count; commit() writes it synchronously
                    // before the player is released and the activity is replaced.
                    session = prefs.getInt("SESSION", 0) + 1;
                    prefs.edit().putInt("SESSION", session).commit();
                    exoPlayer.release();
                    Intent concludedIntent = new Intent(VideoPlayerActivity.this, ConcludedActivity.class);
                    startActivity(concludedIntent);
                    finish();
                }
            }

            @Override
            public void onPlayerError(PlaybackException pbe) {
                // getErrorCodeName gives the symbolic code, for example
                // ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, which is sent with the rotation and
                // member id. After release the activity stays on screen without a player.
                String errorCode = pbe.getErrorCodeName();
                String errorMessage = "encountered playback error: " + errorCode;
                sendErrorMessage(rotation, memberid, errorMessage);
                exoPlayer.release();
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {

                Log.i("VPA", "onMediaItemTransition : reason = " + reason);

                // A user seek, including the one in the skip path, reports a SEEK reason and is
                // ignored here, so it neither bumps segmentCount nor starts a pod timer.
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED || reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {

                    btnSkipAd.setVisibility(View.INVISIBLE);

                    segmentCount++;

                    // The item at the current index is the one just entered; localConfiguration is
                    // set because every item was created from a URI.
                    Log.i("VPA", "onMediaItemTransition : " + exoPlayer.getMediaItemAt(exoPlayer.getCurrentMediaItemIndex()).localConfiguration.uri.toString());

                    // Program segments hide the ad countdown, and a pod that ran out unskipped
                    // can no longer be skipped.
                    if (!exoPlayer.getMediaItemAt(exoPlayer.getCurrentMediaItemIndex()).localConfiguration.uri.toString().contains("/ads/")) {
                        isSkippable = false;
                        progressWheel.setVisibility(View.INVISIBLE);
                        tvCountdown.setVisibility(View.INVISIBLE);
                        btnSkipAd.setVisibility(View.INVISIBLE);
                    } else {
                        // The ad's position in the playlist comes from the "cai" query parameter.
                        currentAdIndex = Integer.parseInt(exoPlayer.getMediaItemAt(exoPlayer.getCurrentMediaItemIndex()).localConfiguration.uri.getQueryParameter("cai"));
                        Log.i("CAI", "currentAdIndex " + currentAdIndex);

                        // Each rotation group starts a timer only on the first ad of a pod, and
                        // the other ads of that pod play under the timer already running. For the
                        // TV4 and TV5 layout the pods begin at ads 1, 3 and 6; index values that
                        // no branch tests leave everything as it is.
                        switch (rotation) {
                            // TV1 and TV1ALT start a 60-second pod that cannot be skipped at ads
                            // 1, 3 and 5, and they keep the current progress value.
                            case "TV1":
                            case "TV1ALT":
                                if(currentAdIndex == 1) {
                                    isSkippable = false;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                else if(currentAdIndex == 3) {
                                    isSkippable = false;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                else if(currentAdIndex == 5) {
                                    isSkippable = false;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                break;
                            // TV2 and TV3 groups start 60-second pods that cannot be skipped at
                            // ads 2, 4 and 6.
                            case "TV2A":
                            case "TV2B":
                            case "TV2C":
                            case "TV2D":
                            case "TV2E":
                            case "TV2F":
                                if(currentAdIndex == 2) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                else if(currentAdIndex == 4) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                else if(currentAdIndex == 6) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                break;
                            case "TV3A":
                            case "TV3B":
                            case "TV3C":
                            case "TV3D":
                            case "TV3E":
                            case "TV3F":
                                if(currentAdIndex == 2) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                else if(currentAdIndex == 4) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                else if(currentAdIndex == 6) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                break;
                            case "TV4A":
                            case "TV4B":
                            case "TV4C":
                            case "TV4D":
                            case "TV4E":
                            case "TV4F":
                                // Worked example for skipFactor: a skip made 70 seconds into the
                                // pod is stored as 70 - 60 = 10.
                                skipFactor = 60;
                                if(currentAdIndex == 1) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                else if(currentAdIndex == 3) {
                                    // Seeds a default skip value once per session; a skip later
                                    // overwrites it, and a pod that runs out unskipped leaves the
                                    // default in place.
                                    if(!Globals.SESSION.containsKey("skip")) {
                                        Globals.SESSION.put("skip", "15");
                                    }
                                    isSkippable = true;
                                    progress = 100;
                                    // 75200 ms gives about 75 ticks, matching the 30, 30 and 15
                                    // endings of the pod's three file names. At 1.3 per tick the
                                    // wheel ends near 100 - 97.5 = 2.5.
                                    podTimerDuration = 75200;
                                    progressFactor = 1.3f;
                                    untilSkipDuration = 66;
                                    adDuration = 76;
                                    countDownDuration = 76;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                else if(currentAdIndex == 6) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                break;
                            // Same as TV4 except for the middle pod: default skip "30", a 90200 ms
                            // timer and a 90-second label. At 1.1 per tick, 90 ticks leave the
                            // wheel at 100 - 99 = 1, and the button still comes after about 67
                            // ticks, with 23 seconds left on the label.
                            case "TV5A":
                            case "TV5B":
                            case "TV5C":
                            case "TV5D":
                            case "TV5E":
                            case "TV5F":
                                skipFactor = 60;
                                if(currentAdIndex == 1) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                else if(currentAdIndex == 3) {
                                    if(!Globals.SESSION.containsKey("skip")) {
                                        Globals.SESSION.put("skip", "30");
                                    }
                                    isSkippable = true;
                                    progress = 100;
                                    podTimerDuration = 90200;
                                    untilSkipDuration = 66;
                                    progressFactor = 1.1f;
                                    adDuration = 90;
                                    countDownDuration = 90;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                else if(currentAdIndex == 6) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                break;
                            // TV6 and TV7 groups use ads 1, 3 and 5; only the pod at ad 5 is
                            // marked skippable, with a 66000 ms timer and a 67-second label.
                            case "TV6A":
                            case "TV6B":
                            case "TV6C":
                            case "TV6D":
                            case "TV6E":
                            case "TV6F":
                                if(currentAdIndex == 1) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                else if(currentAdIndex == 3) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60000;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                else if(currentAdIndex == 5) {
                                    isSkippable = true;
                                    progress = 100;
                                    podTimerDuration = 66000;
                                    progressFactor = 1.6f;
                                    adDuration = 67;
                                    countDownDuration = 67;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                break;
                            case "TV7A":
                            case "TV7B":
                            case "TV7C":
                            case "TV7D":
                            case "TV7E":
                            case "TV7F":
                                if(currentAdIndex == 1) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                } else if (currentAdIndex == 3) {
                                    isSkippable = false;
                                    progress = 100;
                                    podTimerDuration = 60;
                                    progressFactor = 1.6f;
                                    adDuration = 60;
                                    countDownDuration = 60;
                                    wrappedTimer();
                                    cdt.start();
                                } else if (currentAdIndex == 5) {
                                    isSkippable = true;
                                    progress = 100;
                                    podTimerDuration = 66000;
                                    progressFactor = 1.6f;
                                    adDuration = 67;
                                    countDownDuration = 67;
                                    wrappedTimer();
                                    cdt.start();
                                }
                                break;
                        }

                        // Runs for every ad transition, including ads inside a pod that start no
                        // timer, so the overlay stays up across the whole pod.
                        progressWheel.setVisibility(View.VISIBLE);
                        tvCountdown.setVisibility(View.VISIBLE);
                    }

                    // getDuration() may still be C.TIME_UNSET right after a transition, and the
                    // value is only logged.
                    Log.i("VPA", "onMediaItemTransition : segmentCount " + segmentCount + " duration " + exoPlayer.getDuration());

                }
            }
        });

        // Repeat is off, so the last segment ends the playlist with STATE_ENDED, which the
        // listener turns into the switch to ConcludedActivity.
        exoPlayer.prepare();
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        exoPlayer.play();
    }

    /**
     * Plain accessors for the pod length and ad count fields; the pod timers take their length
     * from podTimerDuration, not from these.
     */
    void setAdPodDuration(long adPodDuration) {
        this.adsPodDuration = adPodDuration;
    }

    void setAdCount(int adsCount) {
        this.adsCount = adsCount;
    }

    long getAdPodDuration() {
        return adsPodDuration;
    }

    int getAdsCount() {
        return adsCount;
    }

    /**
     * Turns seconds into m:ss, padding the seconds but not the minutes: 75 gives "1:15", 9 gives
     * "0:09" and 600 gives "10:00".
     */
    String formatCountdown(int countdown) {
        int s = countdown % 60;
        String sec = "";
        if(s < 10) {
            sec = "0"+s;
        }
        else {
            sec = "" + s;
        }
        int m = countdown / 60;
        String min = ""+m;
        return min + ":"+sec;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player whenever the activity stops, so playback ends once it leaves the
        // foreground; on the end-of-playlist path the player has already been released before
        // finish().
        exoPlayer.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the notification from the player, and cancels the pod timer so that its
        // callbacks stop touching this activity's views.
        playerNotificationManager.setPlayer(null);
        if (cdt != null) {
            cdt.cancel();
        }
    }

    /**
     * Every key event arrives here, both down and up, because the action is never checked.
     * Fast-forward goes to the player view and then to the default handling; every other key
     * returns true and so never reaches the default handling, Back included.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Hiding both controllers on every key keeps the transport controls off screen whatever
        // the viewer presses.
        styledPlayerView.hideController();
        styledPlayerControlView.hide();

        Log.i("DKE", KeyEvent.keyCodeToString(event.getKeyCode()));

        if (KeyEvent.keyCodeToString(event.getKeyCode()).contentEquals("KEYCODE_MEDIA_FAST_FORWARD")) {
            return (styledPlayerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event));
        }
        else if (KeyEvent.keyCodeToString(event.getKeyCode()).contentEquals("KEYCODE_MEDIA_REWIND")) {
            return true;
        }
        else if (KeyEvent.keyCodeToString(event.getKeyCode()).contentEquals("KEYCODE_MEDIA_PLAY_PAUSE")) {
            // Only the flag changes; the player is given no pause or play command here.
            if (isPaused) {
                isPaused = false;
            } else {
                isPaused = true;
            }
            return true;
        }
        else if(KeyEvent.keyCodeToString(event.getKeyCode()).contentEquals("KEYCODE_DPAD_CENTER")) {

            // Both flags are true only once a skippable pod's wait has run out. The key-down event
            // performs the skip and clears isSkippable, so the matching key-up falls through.
            if (isSkippable && canSkip) {
                cdt.cancel();
                skipCdt.cancel();
                endTime = new Date();
                // Worked example: a press 70400 ms after startTime gives 70 whole seconds, minus
                // skipFactor 60, so "10" is stored under "skip".
                long diffInMilli = endTime.getTime() - startTime.getTime();
                long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diffInMilli);

                long finalDiffInSeconds = diffInSeconds - skipFactor;

                Globals.SESSION.put("skip", "" + finalDiffInSeconds);

                isSkippable = false;
                isAd = false;
                // The SEEK transition that follows is ignored by the listener, so cai is not read
                // again and this increment alone moves the index.
                currentAdIndex++;
                progress = 100;
                btnSkipAd.setVisibility(View.INVISIBLE);
                tvCountdown.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);
                // Moves to the item after whichever one is playing when the key arrives. Because
                // this is a seek, the listener starts no new pod timer for the item it lands on.
                exoPlayer.seekToNextMediaItem();
            }
        }
        return true;
    }
}
