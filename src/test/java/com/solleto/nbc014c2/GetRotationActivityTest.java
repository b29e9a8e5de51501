/*
 * Runs GetRotationActivity once against a local HTTP server and once against a port nobody listens
 * on. With the server up, the chosen rotation must be one listed in the control file and must
 * reach both the session and shared preferences before the instructions screen opens. Without it,
 * the activity must open the manual rotation screen and leave the session with no rotation.
 */
package com.solleto.nbc014c2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.solleto.nbc014c2.data.Globals;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GetRotationActivityTest {

    @Before
    public void setUp() {
        // SESSION is static, so a rotation left by the first test would make the second test's
        // absence check fail.
        Globals.SESSION.clear();
    }

    @Test
    public void picksARotationFromTheControlFileAndOpensInstructions() throws Exception {
        // Port 0 lets the OS pick a free port; studies.server is set before the activity is built
        // so its fetch goes to this server.
        HttpServer server = StubServer.start(0);
        try {
            System.setProperty("studies.server", "http://127.0.0.1:" + server.getAddress().getPort());
            GetRotationActivity activity = Robolectric.buildActivity(GetRotationActivity.class).setup().get();
            assertTrue(Clock.advanceUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10_000));

            // Relative path: the tests must run from the project root, the same directory
            // StubServer serves stubs/files from.
            JSONArray offered = new JSONObject(new String(Files.readAllBytes(
                    Paths.get("stubs/files/NBC014/control/control_c2.json")))).getJSONObject("control").getJSONArray("rotations");
            String rotation = Globals.SESSION.get("rotation");
            assertTrue(Arrays.asList(GetRotationActivity.toStringArray(offered)).contains(rotation));
            assertEquals(rotation, activity.getSharedPreferences(activity.getString(R.string.shared_prefs_key),
                    Context.MODE_PRIVATE).getString("ROTATION", null));
            assertEquals(InstructionActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerHandsOverToTheRotationPicker() throws Exception {
        // Binding port 0 and closing the socket at once yields a port that is very likely free, so
        // connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("studies.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        GetRotationActivity activity = Robolectric.buildActivity(GetRotationActivity.class).setup().get();
        // The large 300 000 ms budget leaves room for however long the activity takes to give up
        // on the connection.
        assertTrue(Clock.advanceUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 300_000));

        assertEquals(RotationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Globals.SESSION.containsKey("rotation"));
    }
}
