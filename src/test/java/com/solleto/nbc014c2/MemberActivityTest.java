/*
 * Checks the member id screen: continue stays disabled until the text, confirmed with the done
 * action, reaches five characters, and a click then saves the id to the session and preferences
 * and opens the rotation screen.
 */
package com.solleto.nbc014c2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.solleto.nbc014c2.data.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    @Test
    public void continueUnlocksAtFiveCharactersAndStoresTheMemberId() {
        Globals.SESSION.clear();
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class).setup().get();
        EditText memberId = activity.findViewById(R.id.etMemberId);
        Button next = activity.findViewById(R.id.btnMemberIdContinue);

        memberId.setText("1234");
        // The done action is fired after each change because that is where the length check is
        // expected to run; setText alone is not relied on.
        memberId.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(next.isEnabled());

        memberId.setText("12345");
        memberId.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(next.isEnabled());

        next.performClick();
        assertEquals("12345", Globals.SESSION.get("memberid"));
        assertEquals("12345", activity.getSharedPreferences(activity.getString(R.string.shared_prefs_key),
                Context.MODE_PRIVATE).getString("memberid", null));
        assertEquals(RotationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
