/*
 * Checks that the instruction screen has two pages behind one button: the first click swaps in the
 * second text and starts nothing, the second opens media selection.
 */
package com.solleto.nbc014c2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionActivityTest {

    @Test
    public void firstContinueShowsSecondTextAndSecondOpensMediaSelection() {
        InstructionActivity activity = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.tvInstructions);
        Button next = activity.findViewById(R.id.btnInstructionContinue);
        assertEquals(activity.getString(R.string.instruction), text.getText().toString());

        next.performClick();
        assertEquals(activity.getString(R.string.instruction_two), text.getText().toString());
        // getNextStartedActivity removes the intent it returns, so null here means the first click
        // started no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        next.performClick();
        assertEquals(MediaSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
