/*
 * Fetches a JSON control document from the study server and randomly assigns this session one
 * entry from its "rotations" list. The request runs asynchronously, and its callback does all the
 * follow-up work. On success, the chosen entry is stored in Globals.SESSION under "rotation" and
 * in shared preferences under "ROTATION", and InstructionActivity is started. A network failure or
 * a JSON error sends the user to RotationActivity to choose by hand. runRotations and
 * BAK_runRotations map the chosen cell label to a "cell_N_rotations" key and pick a rotation from
 * that array; runRotations depends on objControl and cell already having been set by a successful
 * runCell.
 */
package com.solleto.nbc014c2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.solleto.nbc014c2.data.Globals;

import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRotationActivity extends AppCompatActivity {
    /**
     * Starts empty and receives the entry picked from "rotations"; both rotation-picking methods
     * switch on this value.
     */
    String cell = "";
    String rotation = "";
    String[] cellsAvailable;
    String[] rotationsAvailable;
    /**
     * Assigned only in runCell's response handler after the document parses, so it stays null
     * until then; runRotations reads it without a null check.
     */
    JSONObject objControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_rotation);

        try {
            // runCell only enqueues the request and returns at once, so this layout stays on
            // screen until a callback starts the next activity; an IOException is rethrown
            // unchecked and fails creation.
            runCell();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void runCell() throws IOException {
        // The system property studies.server points the app at another study server.
        String url = System.getProperty("studies.server", "https://studies.example") + "/NBC014/control/control_c2.json";

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // OkHttp invokes these callbacks on its own background thread, so the next activity is
        // started from that thread and not from the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // Without the control file, the rotation is picked by hand.
                startActivity(new Intent(GetRotationActivity.this, RotationActivity.class));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as one string, and any HTTP status gets here; a response
                // that is not JSON fails to parse and takes the JSONException fallback below.
                String strResponse = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // A missing "control" or "rotations" key throws JSONException, which routes to
                    // manual selection rather than crashing.
                    objControl = (JSONObject) jsonObject.get("control");
                    cellsAvailable = toStringArray(objControl.getJSONArray("rotations"));

                    Random r = new Random();
                    // nextInt(n) is uniform over 0..n-1, so with 7 entries each has a 1-in-7
                    // chance; an empty array gives n = 0, and nextInt throws
                    // IllegalArgumentException, which this catch does not handle.
                    int rnd = r.nextInt(cellsAvailable.length);

                    cell = cellsAvailable[rnd];
                    // The same "rotation" key is overwritten by runRotations and BAK_runRotations
                    // if either runs later.
                    Globals.SESSION.put("rotation",cell);

                    SharedPreferences prefs = getSharedPreferences(getString( R.string.shared_prefs_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // MediaSelectionActivity reads this "ROTATION" preference at creation and
                    // again through its page bridge; apply() writes it asynchronously.
                    editor.putString("ROTATION", cell);
                    editor.apply();

                    Log.i("Cell",cell);
                    // This activity is not finished here, so it stays on the back stack beneath
                    // the instructions.
                    Intent instructionIntent = new Intent(GetRotationActivity.this, InstructionActivity.class);
                    startActivity(instructionIntent);

                } catch (JSONException e) {
                    e.printStackTrace();
                    startActivity(new Intent(GetRotationActivity.this, RotationActivity.class));
                }
            }
        });

    }

    /**
     * Picks a rotation from the chosen cell's array, e.g. cell "Cell 3" selects key
     * "cell_3_rotations", and an array of 4 entries yields a random index 0..3. It needs
     * objControl from a completed runCell; a null objControl throws NullPointerException.
     */
    void runRotations() {
        String rotationSet = "";

        // Only "CELL N" and "Cell N" for N = 1..7 match; any other label leaves rotationSet empty,
        // so the array lookup throws JSONException unless the control object has such a key.
        switch(cell)
        {
            case "CELL 1":
            case "Cell 1":
                rotationSet = "cell_1_rotations";
                break;

            case "CELL 2":
            case "Cell 2":
                rotationSet = "cell_2_rotations";
                break;

            case "CELL 3":
            case "Cell 3":
                rotationSet = "cell_3_rotations";
                break;

            case "CELL 4":
            case "Cell 4":
                rotationSet = "cell_4_rotations";
                break;

            case "CELL 5":
            case "Cell 5":
                rotationSet = "cell_5_rotations";
                break;

            case "CELL 6":
            case "Cell 6":
                rotationSet = "cell_6_rotations";
                break;

            case "CELL 7":
            case "Cell 7":
                rotationSet = "cell_7_rotations";
                break;

        }


        try {
            rotationsAvailable = toStringArray(objControl.getJSONArray(rotationSet));

            Random r = new Random();
            int rnd = r.nextInt(rotationsAvailable.length);

            rotation = rotationsAvailable[rnd];
            // This overwrites the cell value that runCell put under the same session key.
            Globals.SESSION.put("rotation", rotation);

            Log.i("Rotation", rotation);
            Intent instructionIntent = new Intent(GetRotationActivity.this, InstructionActivity.class);
            startActivity(instructionIntent);
        } catch (JSONException e) {
            // Unlike runCell, a JSON failure here is rethrown unchecked instead of falling back to
            // RotationActivity.
            throw new RuntimeException(e);
        }
    }

    /**
     * Performs the same cell-to-rotation mapping as runRotations, but it fetches its own control
     * document from a fixed URL instead of reusing objControl. On failure it falls back to
     * RotationActivity like runCell.
     */
    void BAK_runRotations() throws IOException {
        String url = "https://studies.example/PRM003Cell13/control/prm003cell13_control.json";

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // Without the control file, the rotation is picked by hand.
                startActivity(new Intent(GetRotationActivity.this, RotationActivity.class));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    String rotationSet = "";
                    // This local variable shadows the field, so the activity's objControl is left
                    // unchanged by this path.
                    JSONObject objControl = (JSONObject) jsonObject.get("control");
                    switch(cell)
                    {
                        case "CELL 1":
                        case "Cell 1":
                            rotationSet = "cell_1_rotations";
                            break;

                        case "CELL 2":
                        case "Cell 2":
                            rotationSet = "cell_2_rotations";
                            break;

                        case "CELL 3":
                        case "Cell 3":
                            rotationSet = "cell_3_rotations";
                            break;

                        case "CELL 4":
                        case "Cell 4":
                            rotationSet = "cell_4_rotations";
                            break;

                        case "CELL 5":
                        case "Cell 5":
                            rotationSet = "cell_5_rotations";
                            break;

                        case "CELL 6":
                        case "Cell 6":
                            rotationSet = "cell_6_rotations";
                            break;

                        case "CELL 7":
                        case "Cell 7":
                            rotationSet = "cell_7_rotations";
                            break;

                    }

                    rotationsAvailable = toStringArray(objControl.getJSONArray(rotationSet));

                    Random r = new Random();
                    int rnd = r.nextInt(rotationsAvailable.length);

                    rotation = rotationsAvailable[rnd];
                    Globals.SESSION.put("rotation", rotation);

                    Log.i("ROTATION", rotation);
                    Intent instructionIntent = new Intent(GetRotationActivity.this, InstructionActivity.class);
                    startActivity(instructionIntent);

                    // Unlike runCell's success path, this removes the activity, so going back from
                    // the instructions does not return here.
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                    startActivity(new Intent(GetRotationActivity.this, RotationActivity.class));
                }
            }
        });

    }

    /**
     * A null array yields an empty result, which a caller passing it to nextInt would reject. Each
     * element is read with optString, so non-string entries such as numbers come back in string
     * form rather than throwing.
     */
    public static String[] toStringArray(JSONArray array) {
        if(array==null)
            return new String[0];

        String[] arr = new String[array.length()];
        for(int i=0; i<arr.length; i++) {
            arr[i] = array.optString(i);
        }
        return arr;
    }
}
