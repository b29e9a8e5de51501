/*
 * Formats each message with its rotation and member id and hands it to android.util.Log under one
 * tag: info level for progress, error level for failures.
 */
package com.solleto.nbc014c2;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: writes their log and error messages, with the rotation and member id,
 * to the Android log.
 */
public class MSAppCompatActivity extends AppCompatActivity {

    public void sendLogMessage(String msg, String rotation, String memberid) {
        Log.i("MSAppCompatActivity", msg + " rotation : " + rotation + " memberid : " + memberid);
    }

    /**
     * Unlike sendLogMessage, the message is the last argument here.
     */
    public void sendErrorMessage(String rotation, String memberid, String errorMessage) {
        Log.e("MSAppCompatActivity", errorMessage + " rotation : " + rotation + " memberid : " + memberid);
    }
}
