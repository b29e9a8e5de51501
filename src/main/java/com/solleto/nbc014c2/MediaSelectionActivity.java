/*
 * Hosts a bundled HTML page in a WebView and links it to Java through the "Android" JavaScript
 * interface. The page reads the rotation, selected show and selected ad from shared preferences,
 * and writes selections back into preferences and Globals.SESSION, logging them with
 * sendLogMessage. Remote keys are intercepted first: left and right call ringLeft/ringRight in the
 * page and choose a show, and centre starts VideoPlayerActivity with that choice. Selecting an ad
 * from the page also starts the player.
 */
package com.solleto.nbc014c2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.solleto.nbc014c2.data.Globals;

public class MediaSelectionActivity extends MSAppCompatActivity {

    private static String TAG = "MediaSelectionActivity";
    String selectedShow;
    private WebView webView;
    private String tv_home = "file:///android_asset/index.html";
    private String selectedMedia;
    private String rotation = "";
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    private String memberid = "";
    /**
     * Counts setSelectedAd calls, so that only the first call stores, logs and opens the player.
     */
    private int adSelectionCount = 0;

    /**
     * These are never reset while the activity lives; only rightClickCount affects which show is
     * chosen.
     */
    int leftClickCount = 0;
    int rightClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.webview);
        webView.clearCache(true);

        prefs = getApplicationContext().getSharedPreferences(getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
        editor = prefs.edit();

        // "ROTATION" is written by GetRotationActivity and "memberid" by MemberActivity; "none"
        // and "12345" are what a missing value becomes.
        rotation = prefs.getString("ROTATION", "none");
        memberid = prefs.getString("memberid", "12345");
        Log.i(TAG,"rotation : " + rotation);

        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        WebViewDatabase.getInstance(this).clearFormData();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        webView.getSettings().setSaveFormData(false);

        webView.getSettings().setUseWideViewPort(true);

        WebView.setWebContentsDebuggingEnabled(true);
        webView.setWebViewClient(new WebViewClient()); // Stay on the webview
        webView.setWebChromeClient(new WebChromeClient());

        // Page scripts call these methods as Android.name(); the WebView runs them on its own
        // background thread, not the main thread.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl(tv_home);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        Log.i("DKE",KeyEvent.keyCodeToString(e.getKeyCode()));
        if (KeyEvent.keyCodeToString(e.getKeyCode()).contentEquals("KEYCODE_MEDIA_FAST_FORWARD")) {
            return true;
        } else if (KeyEvent.keyCodeToString(e.getKeyCode()).contentEquals("KEYCODE_MEDIA_REWIND")) {
            return true;
        } else if (KeyEvent.keyCodeToString(e.getKeyCode()).contentEquals("KEYCODE_MEDIA_PLAY_PAUSE")) {
            return true;
        } else if (KeyEvent.keyCodeToString(e.getKeyCode()).contentEquals("KEYCODE_DPAD_RIGHT")) {
            rightClickCount++;
            webView.evaluateJavascript("ringRight();",null);

            // Counting runs on both down and up events, so the first right press reaches 2 and
            // picks PARKS_REC, and the next press reaches 3 or more and picks TWISTED_METAL.
            if (rightClickCount > 2) {
                selectedShow = "TWISTED_METAL";
                Globals.SESSION.put("show","TM");
            } else if (rightClickCount == 2) {
                selectedShow = "PARKS_REC";
                Globals.SESSION.put("show","PR");
            }
            Log.i("VPA", "rightClickCount : " + rightClickCount);
            return true;
        } else if (KeyEvent.keyCodeToString(e.getKeyCode()).contentEquals("KEYCODE_DPAD_LEFT")) {
            leftClickCount++;
            webView.evaluateJavascript("ringLeft();",null);

            // Left always selects PARKS_REC whatever the count; leftClickCount is only logged.
            selectedShow = "PARKS_REC";
            Globals.SESSION.put("show","PR");
            Log.i("VPA", "leftClickCount : " + leftClickCount);
            return true;
        } else if (KeyEvent.keyCodeToString(e.getKeyCode()).contentEquals("KEYCODE_DPAD_CENTER")) {
            // Down and up both reach here: the player starts once, on the up.
            if(selectedShow != null && e.getAction() == KeyEvent.ACTION_UP) {
                Intent playerIntent = new Intent(MediaSelectionActivity.this, VideoPlayerActivity.class);
                playerIntent.putExtra("SELECTED_MEDIA", selectedShow);
                startActivity(playerIntent);
            }
            // Returning false lets default dispatch continue, so the centre key also reaches the
            // WebView even when the player was started.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Declared as an inner class so it can use the activity's prefs, editor, rotation, memberid
     * and finish().
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            this.mContext = c;
        }

        @JavascriptInterface
        public void sendRightRing() {
        }

        @JavascriptInterface
        public void sendLeftRing() {
        }

        @JavascriptInterface
        public void goBack() {
            finish();
        }

        @JavascriptInterface
        public void atTag(String tag) {
        }

        @JavascriptInterface
        public String getRotation() {
            // Read fresh on every call, so the page sees the current stored value or "none".
            return prefs.getString("ROTATION","none");
        }

        @JavascriptInterface
        public void setSelectedMedia(String selectedShow) {
            Log.i(TAG, selectedShow);
            // Names other than these two leave the session "show" value unchanged but are still
            // saved under "SelectedShow".
            if(selectedShow.contentEquals("PARKS_REC")) {
                Globals.SESSION.put("show","PR");
            } else if (selectedShow.contentEquals("TWISTED_METAL")) {
                Globals.SESSION.put("show","TM");
            }
            editor.putString("SelectedShow", selectedShow);

            String logmsg = "Selected " + selectedShow;
            sendLogMessage(logmsg,rotation,memberid);

            // This apply() commits the put made above through the shared editor field; the log
            // message is sent before the write is scheduled.
            editor.apply();
        }

        @JavascriptInterface
        public String getSelectedShow() {
            return prefs.getString("SelectedShow", "none");
        }

        @JavascriptInterface
        public void setSelectedAd(String title) {
            adSelectionCount++;
            // Later calls only increment the counter. This start carries no SELECTED_MEDIA extra,
            // unlike the centre-key path.
            if(adSelectionCount <= 1) {
                editor.putString("SelectedAd", title);
                editor.apply();

                String logmesg = "Selected ad " + title;
                sendLogMessage(logmesg, rotation, memberid);

                Intent playerIntent = new Intent(MediaSelectionActivity.this, VideoPlayerActivity.class);
                startActivity(playerIntent);
            }
        }

        @JavascriptInterface
        public String getSelectedAd() {
            return prefs.getString("SelectedAd", "none");
        }

        @JavascriptInterface
        public void androidLog(String msg) {
            Log.i("FromHTML", msg);
        }
    }
}
