/*
 * Plays a bundled globe clip full screen as a splash, then moves on to MemberActivity. On start it
 * wipes the app's shared preferences. It then builds one ExoPlayer and hands it to the player
 * view, the control view and a media notification, with the skip controls turned off. A player
 * listener hands control to openMemberScreen when playback ends or fails. onDestroy detaches the
 * notification and releases the player.
 */
package com.solleto.nbc014c2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solleto.nbc014c2.data.Globals;

public class SplashVideoActivity extends MSAppCompatActivity {

    ExoPlayer exoPlayer;
    PlayerView styledPlayerView;
    PlayerControlView styledPlayerControlView;
    PlayerNotificationManager playerNotificationManager;
    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    Uri splashUri = Uri.parse("asset:///video/ms_globe.mp4");
    MediaItem splashVideo = MediaItem.fromUri(splashUri);
    Intent nextIntent;
    int session = 0;
    String rotation = "";
    String memberid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // Keeps the splash visible on a locked or sleeping device: the screen is turned on, held
        // on and shown above the keyguard.
        w.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
        w.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

        audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };

        SharedPreferences sp = getSharedPreferences(getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // Clears every entry stored under the shared_prefs_key file, so each pass through the
        // splash starts with no saved values.
        e.clear().apply();

        setContentView(R.layout.activity_video_player);
        styledPlayerView = findViewById(R.id.styledPlayerView);
        styledPlayerControlView = findViewById(R.id.player_control_view);
        exoPlayer = new ExoPlayer.Builder(this).build();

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

        styledPlayerView.hideController();
        // A 1 ms timeout hides the controls again almost as soon as a touch shows them.
        styledPlayerView.setControllerShowTimeoutMs(1);
        styledPlayerControlView.hide();
        styledPlayerControlView.setShowTimeoutMs(1);
        styledPlayerControlView.setPlayer(exoPlayer);

        // The notification uses Globals.NOTIFICATION_ID and the channel id "notify".
        playerNotificationManager = new PlayerNotificationManager.Builder(this, Globals.NOTIFICATION_ID, "notify").build();
        playerNotificationManager.setUseFastForwardAction(false);
        playerNotificationManager.setUseRewindAction(false);
        playerNotificationManager.setPlayer(exoPlayer);

        // With play-when-ready set, playback starts as soon as prepare() has buffered enough; the
        // later play() call sets the same flag.
        exoPlayer.setPlayWhenReady(true);

        // The listener is added before the item is queued and prepared, so no state change on the
        // way to STATE_ENDED is missed.
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Log.i("PLAYBACKSTATE", "PBS : "+ playbackState);
                // STATE_ENDED is reached only because repeat mode is off and the playlist holds
                // just the splash item.
                if (playbackState == Player.STATE_ENDED){
                    openMemberScreen();
                }
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                // Only automatic moves to the next item are logged; the URI comes from the item
                // now at the current index.
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                    String logmsg = "Started watching " + exoPlayer.getMediaItemAt(exoPlayer.getCurrentMediaItemIndex()).localConfiguration.uri.toString();
                    Log.i("MIT", logmsg);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // A clip that can't play must not hold the viewer on the splash.
                openMemberScreen();
            }
        });

        exoPlayer.addMediaItem(splashVideo);
        exoPlayer.prepare();
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        exoPlayer.play();


    }

    /** Leaves the splash for the member screen, when the clip ends or can't play. */
    void openMemberScreen() {
        // finish() removes the splash from the back stack, so Back from the member screen doesn't
        // return to it.
        nextIntent = new Intent(this, MemberActivity.class);
        startActivity(nextIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The notification manager is detached before release so it no longer refers to the
        // released player.
        playerNotificationManager.setPlayer(null);
        exoPlayer.release();
    }

}
