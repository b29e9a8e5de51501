/*
 * Checks the manual rotation picker: its spinner lists exactly Globals.rotations in order,
 * choosing an entry puts that rotation in the session, and continue opens the instructions.
 */
package com.solleto.nbc014c2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import com.solleto.nbc014c2.data.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotationActivityTest {

    @Test
    public void chosenRotationGoesToSessionAndContinueOpensInstructions() {
        Globals.SESSION.clear();
        RotationActivity activity = Robolectric.buildActivity(RotationActivity.class).setup().get();
        Spinner rotations = activity.findViewById(R.id.spRotation);

        List<Object> listed = new ArrayList<>();
        for (int i = 0; i < rotations.getAdapter().getCount(); i++) {
            listed.add(rotations.getAdapter().getItem(i));
        }
        assertEquals(Globals.rotations, listed);

        // Index 2 is expected to be TV4C, the third entry of Globals.rotations.
        rotations.setSelection(2);
        // A Spinner reports a selection through a posted callback, so the looper must run before
        // the session is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TV4C", Globals.SESSION.get("rotation"));

        ((Button) activity.findViewById(R.id.btnRotationContinue)).performClick();
        assertEquals(InstructionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
