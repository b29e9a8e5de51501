/*
 * Starts the app from its manifest launcher intent and checks the splash screen. It must clear
 * shared preferences on start, wait for its 3 s clip to finish before opening the member screen,
 * and release its player when destroyed. A clip that fails to load must still lead on to the
 * member screen.
 */
package com.solleto.nbc014c2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashVideoActivityTest {

    @Test
    public void launcherClearsPreferencesPlaysTheClipAndOpensMemberScreen() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
        // A value from an earlier run is planted so the check below can see the splash clear it.
        prefs.edit().putString("memberid", "earlier").commit();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest, so this also catches a change of launcher activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();
        assertEquals(SplashVideoActivity.class, activity.getClass());
        assertFalse(prefs.contains("memberid"));

        ShadowActivity shadow = shadowOf(activity);
        long start = SystemClock.uptimeMillis();
        assertTrue(Clock.advanceUntil(() -> shadow.peekNextStartedActivity() != null, 20_000));
        // The clip lasts 3 s: the next screen opens only once ExoPlayer has played the asset through.
        assertTrue(SystemClock.uptimeMillis() - start >= 3_000);
        assertEquals(3_000, ((SplashVideoActivity) activity).exoPlayer.getDuration());
        assertEquals(MemberActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Leaving the splash releases its player.
        controller.destroy();
        // The field stays set after destroy, so its state shows whether the player was released.
        assertEquals(Player.STATE_IDLE, ((SplashVideoActivity) activity).exoPlayer.getPlaybackState());
    }

    @Test
    public void aClipThatCannotPlayStillOpensMemberScreen() throws Exception {
        ActivityController<SplashVideoActivity> controller = Robolectric.buildActivity(SplashVideoActivity.class);
        // The field is replaced between construction and setup(), so playback starts with an asset
        // that does not exist.
        controller.get().splashVideo = MediaItem.fromUri("asset:///video/missing.mp4");
        ShadowActivity shadow = shadowOf(controller.setup().get());

        // Playback fails at once, but the screen must still move on within the same budget.
        assertTrue(Clock.advanceUntil(() -> shadow.peekNextStartedActivity() != null, 20_000));
        assertEquals(MemberActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
