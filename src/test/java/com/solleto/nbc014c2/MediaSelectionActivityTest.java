/*
 * Drives the show-selection screen with D-pad keys and through its JavaScript bridge. Arrows must
 * move the choice between short show codes in Globals.SESSION and tell the page to turn its ring
 * by evaluated script. Centre must open the player with the full show name as an extra, and only
 * once a show is chosen. A bridge call must store the choice in session and preferences and log it
 * with the rotation and member id taken from preferences.
 */
package com.solleto.nbc014c2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.solleto.nbc014c2.data.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MediaSelectionActivityTest {

    private MediaSelectionActivity activity;

    @Before
    public void setUp() {
        Globals.SESSION.clear();
        Context context = ApplicationProvider.getApplicationContext();
        // The session was just cleared, so the rotation and member id the checks expect exist only
        // here; commit writes them synchronously before the activity is built.
        context.getSharedPreferences(context.getString(R.string.shared_prefs_key), Context.MODE_PRIVATE).edit()
                .putString("ROTATION", "TV5A").putString("memberid", "54321").commit();
        activity = Robolectric.buildActivity(MediaSelectionActivity.class).setup().get();
    }

    /** A real key press reaches the activity twice: as down and as up. */
    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void arrowsChooseTheShowAndCentreStartsIt() {
        WebView page = activity.findViewById(R.id.webview);
        // Robolectric's WebView runs no page script; it only records the last URL loaded and the
        // last script evaluated, which the checks read back.
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("PR", Globals.SESSION.get("show"));
        assertEquals("ringRight();", shadowOf(page).getLastEvaluatedJavascript());
        // From no choice one right gives PR, a second gives TM, and left goes back to PR.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("TM", Globals.SESSION.get("show"));
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("PR", Globals.SESSION.get("show"));
        assertEquals("ringLeft();", shadowOf(page).getLastEvaluatedJavascript());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The extra carries the full show name while the session holds only its short code.
        assertEquals("PARKS_REC", player.getStringExtra("SELECTED_MEDIA"));
        // The down and up events of one centre press together must start exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void centreWithNoShowChosenStartsNothing() {
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // With no arrow pressed no show is chosen, so centre must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bridgeStoresThePagesChoiceAndLogsIt() {
        WebView page = activity.findViewById(R.id.webview);
        MediaSelectionActivity.WebAppInterface bridge =
                (MediaSelectionActivity.WebAppInterface) shadowOf(page).getJavascriptInterface("Android");
        bridge.setSelectedMedia("TWISTED_METAL");

        assertEquals("TM", Globals.SESSION.get("show"));
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
        assertEquals("TWISTED_METAL", prefs.getString("SelectedShow", null));
        assertEquals("TV5A", bridge.getRotation());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MSAppCompatActivity")) {
            // Any one entry under the tag that holds the choice, rotation and member id is enough.
            logged |= item.msg.contains("Selected TWISTED_METAL") && item.msg.contains("TV5A") && item.msg.contains("54321");
        }
        assertTrue(logged);
    }
}
