/*
 * Plays shows through VideoPlayerActivity, fed by a local HTTP server over stubs/files, and checks
 * what the viewer sees by stepping the looper clock. The playlist alternates program parts with ad
 * pods chosen by the stored rotation. Pods show a progress wheel and countdown, and only the
 * middle pod may be skipped, after 66 s, with the skip time stored in Globals.SESSION. Other tests
 * check the playlist for one rotation and the error log for a refused connection.
 */
package com.solleto.nbc014c2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.exoplayer2.ExoPlayer;
import com.solleto.nbc014c2.data.Globals;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * One server serves every test in the class; setUp passes its port through media.server.
     */
    private static HttpServer server;
    /**
     * Set by playTo whenever the skip button is seen; nothing clears it but the tests themselves.
     */
    private boolean skipShown;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        // Without this, material's animated setProgress makes one idle jump a whole pod.
        Settings.Global.putFloat(ApplicationProvider.getApplicationContext().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        // Reset for each test because the error test points it at a closed port.
        System.setProperty("media.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // SESSION is static; clearing it keeps rotation, member id and skip values from leaking
        // between tests.
        Globals.SESSION.clear();
    }

    private static VideoPlayerActivity play(String show) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), VideoPlayerActivity.class)
                .putExtra("SELECTED_MEDIA", show);
        // setup() builds the playlist, so the rotation must already be in the session or
        // preferences.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static List<String> playlist(ExoPlayer player) {
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < player.getMediaItemCount(); i++) {
            // Items built from a URI carry localConfiguration, so the full URI with its query
            // string is listed.
            uris.add(player.getMediaItemAt(i).localConfiguration.uri.toString());
        }
        return uris;
    }

    /** Plays on until the given playlist item, noting whether the skip button showed on the way. */
    private boolean playTo(VideoPlayerActivity activity, int item, long maxMillis) throws InterruptedException {
        View skip = activity.findViewById(R.id.btnSkipAd);
        return Clock.advanceUntil(() -> {
            skipShown |= skip.getVisibility() == View.VISIBLE;
            // Equality, not at-least: an index already past item keeps waiting until the budget
            // ends.
            return activity.exoPlayer.getCurrentMediaItemIndex() == item;
        }, maxMillis);
    }

    @Test
    public void playsThePodsWithCountdownLetsTheTestAdBeSkippedAndConcludes() throws Exception {
        Globals.SESSION.put("rotation", "TV4B");
        Globals.SESSION.put("memberid", "12345");
        VideoPlayerActivity activity = play("PARKS_REC");
        View wheel = activity.findViewById(R.id.progress_wheel);
        TextView countdown = activity.findViewById(R.id.tvCountdown);
        View skip = activity.findViewById(R.id.btnSkipAd);

        // First program part, then the first pod: countdown shows, no skip.
        assertEquals(View.INVISIBLE, wheel.getVisibility());
        // Index 2 still lies in the first pod, so the wheel and countdown must be showing.
        assertTrue(playTo(activity, 2, 60_000));
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // Index 3 is the second program part, where the pod views are hidden.
        assertTrue(playTo(activity, 3, 60_000));
        assertFalse(skipShown);
        assertEquals(View.INVISIBLE, wheel.getVisibility());
        assertEquals(View.INVISIBLE, countdown.getVisibility());

        // The middle pod: skip unlocks after 66 ticks, in its last ad.
        long realBefore = System.currentTimeMillis();
        assertTrue(playTo(activity, 4, 30_000));
        long podStart = SystemClock.uptimeMillis();
        // Measured on the looper clock from the start of item 4: skip must not appear before 66
        // 000 ms.
        assertTrue(Clock.advanceUntil(() -> skip.getVisibility() == View.VISIBLE, 80_000));
        assertTrue(SystemClock.uptimeMillis() - podStart >= 66_000);
        // Items 4 to 6 make up the middle pod, so skip first shows during its last ad.
        assertEquals(6, activity.exoPlayer.getCurrentMediaItemIndex());

        // Down and up together form one press; centre skips while the button shows.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // Date keeps real time under Robolectric, not its clock, so the pod's start is the
        // activity's own stamp, taken when the middle pod began.
        assertTrue(activity.startTime.getTime() >= realBefore);
        // Whole seconds, truncated, between the stamps; e.g. 70 400 ms gives 70 and an expected
        // skip value of 10.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(activity.endTime.getTime() - activity.startTime.getTime());
        assertEquals(String.valueOf(seconds - 60), Globals.SESSION.get("skip"));
        // The skip must land on the third program part, item 7, within 1 000 ms.
        assertTrue(playTo(activity, 7, 1_000));
        assertTrue(playlist(activity.exoPlayer).get(7).endsWith("/program/ParksAndRec_PS3.mp4"));
        assertEquals(View.INVISIBLE, wheel.getVisibility());

        // The last pod counts down from its first ad, without skip; the last part shows no countdown.
        skipShown = false;
        assertTrue(playTo(activity, 8, 30_000));
        // A condition that never holds just runs the clock 2 000 ms, letting the countdown text
        // update.
        Clock.advanceUntil(() -> false, 2_000);
        // About 2 s into the last pod the countdown must still read 55 or more.
        assertTrue(Integer.parseInt(countdown.getText().toString()) >= 55);
        assertTrue(playTo(activity, 10, 70_000));
        Clock.advanceUntil(() -> false, 2_000);
        assertEquals(View.INVISIBLE, wheel.getVisibility());
        // The last part must then end and open the concluded screen within 30 000 ms.
        assertTrue(Clock.advanceUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 30_000));
        assertFalse(skipShown);
        assertEquals(ConcludedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void centreDuringTheProgramAfterAnUnskippedMiddlePodSkipsNothing() throws Exception {
        Globals.SESSION.put("rotation", "TV4A");
        VideoPlayerActivity activity = play("PARKS_REC");
        // Reaching item 7 means playing the first part and two pods, hence the large budget.
        assertTrue(playTo(activity, 7, 200_000));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(7, activity.exoPlayer.getCurrentMediaItemIndex());
        // Centre leaves the player on the program part, and the session keeps 15 for the middle
        // pod that was not skipped.
        assertEquals("15", Globals.SESSION.get("skip"));
    }

    @Test
    public void playlistFollowsTheStoredRotation() {
        // Only preferences hold the rotation here, since setUp cleared the session.
        prefs().edit().putString("ROTATION", "TV5A").commit();
        VideoPlayerActivity activity = play("TWISTED_METAL");

        // Ads carry a cai parameter counting 1 to 7 across all pods.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/STUDY014/video/";
        assertEquals(Arrays.asList(
                base + "program/TwistedMetal_PS1.mp4",
                base + "ads/C1_University_of_Phoenix_30.mp4?cai=1",
                base + "ads/C2_Nature_Made_30.mp4?cai=2",
                base + "program/TwistedMetal_PS2.mp4",
                base + "ads/C3_Google_Pixel_30.mp4?cai=3",
                base + "ads/C4_PNC_Bank_30.mp4?cai=4",
                base + "ads/Chevy_30.mp4?cai=5",
                base + "program/TwistedMetal_PS3.mp4",
                base + "ads/C5_Chanel_30.mp4?cai=6",
                base + "ads/C6_Carnival_30.mp4?cai=7",
                base + "program/TwistedMetal_PS4.mp4"), playlist(activity.exoPlayer));
        // The ad value is the file name of item 6, the middle pod's last ad, without folder or
        // extension.
        assertEquals("Chevy_30", Globals.SESSION.get("ad"));
    }

    @Test
    public void playbackErrorIsReportedWithTheStoredMemberId() throws Exception {
        // A port bound and released at once, so the player's connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("media.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        prefs().edit().putString("memberid", "67890").commit();
        Globals.SESSION.put("rotation", "TV4A");
        play("PARKS_REC");

        // The check takes the first entry, so nothing else may log under that tag before the
        // error.
        assertTrue(Clock.advanceUntil(() -> !ShadowLog.getLogsForTag("MSAppCompatActivity").isEmpty(), 60_000));
        ShadowLog.LogItem error = ShadowLog.getLogsForTag("MSAppCompatActivity").get(0);
        assertEquals(Log.ERROR, error.type);
        // The message must name ExoPlayer's error code for a failed network connection; it also
        // serves as the failure text.
        assertTrue(error.msg, error.msg.contains("ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"));
        assertTrue(error.msg, error.msg.contains("TV4A") && error.msg.contains("67890"));
    }

    private static SharedPreferences prefs() {
        Context context = ApplicationProvider.getApplicationContext();
        return context.getSharedPreferences(context.getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
    }
}
