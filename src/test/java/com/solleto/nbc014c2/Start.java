/*
 * Launches the manifest's launcher activity under Robolectric and lets it run until it starts
 * another screen, then builds that screen too. For each screen it prints the name and, where
 * present, the member id field and button with their text and state.
 */
package com.solleto.nbc014c2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, under Robolectric: the activity that the manifest's launcher
 * intent names. It plays the splash clip and prints each screen it reaches. Not a test: run it with
 * the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = show(intent);
        // Only one hand-over is followed, so at most two screens are shown; the return value is
        // not checked.
        Clock.advanceUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 20_000);
        show(shadowOf(activity).getNextStartedActivity());
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("== Showing " + screen.getSimpleName());
        // Only these two ids are looked up; a screen without them prints just its name, as
        // findViewById returns null there.
        for (int id : new int[] {R.id.etMemberId, R.id.btnMemberIdContinue}) {
            TextView view = activity.findViewById(id);
            if (view != null) {
                // getResourceEntryName turns the id back into its XML name, such as etMemberId,
                // and a disabled view is marked as such.
                System.out.println("   " + activity.getResources().getResourceEntryName(id) + " \"" + view.getText()
                        + "\"" + (view.isEnabled() ? "" : " (disabled)"));
            }
        }
        return activity;
    }
}
