/*
 * Checks the closing screen: its thanks text, and a QR code that must decode to the survey address
 * built from the session values. The second test expects each value to be percent-encoded and keys
 * missing from Globals.SESSION to appear as the text null.
 */
package com.solleto.nbc014c2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solleto.nbc014c2.data.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConcludedActivityTest {

    @Test
    public void showsThanksAndTheSurveyUrlAsQrCode() throws Exception {
        // SESSION is static and shared by all tests, so it is cleared first; values left by
        // another test would otherwise appear in the decoded address.
        Globals.SESSION.clear();
        Globals.SESSION.put("memberid", "12345");
        Globals.SESSION.put("rotation", "TV4B");
        Globals.SESSION.put("show", "PR");
        Globals.SESSION.put("ad", "TMobile_15");
        Globals.SESSION.put("skip", "7");
        // setup() runs the activity through create, start and resume, so the QR bitmap is already
        // in its view when it is read.
        ConcludedActivity activity = Robolectric.buildActivity(ConcludedActivity.class).setup().get();

        TextView text = activity.findViewById(R.id.tvConcluded);
        assertEquals("Thank you for viewing! You will now complete a 10-15 minute survey. Scan the QR code below "
                + "with your smartphone to proceed to the survey.", text.getText().toString());

        assertEquals("https://www.research.net/r/5ZBS2K2?mid=12345&rot=TV4B&show=PR&ad=TMobile_15&skip=7", surveyUrl(activity));
    }

    @Test
    public void surveyUrlEncodesItsValues() throws Exception {
        Globals.SESSION.clear();
        Globals.SESSION.put("memberid", "AB 123");
        Globals.SESSION.put("rotation", "Cell 1");
        ConcludedActivity activity = Robolectric.buildActivity(ConcludedActivity.class).setup().get();

        // A space becomes %20, not +, and the absent show, ad and skip keys each come out as the
        // literal null.
        assertEquals("https://www.research.net/r/5ZBS2K2?mid=AB%20123&rot=Cell%201&show=null&ad=null&skip=null",
                surveyUrl(activity));
    }

    /** Reads the QR code back as a phone would. */
    private static String surveyUrl(ConcludedActivity activity) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // getPixels gives ARGB ints row by row, RGBLuminanceSource turns them into grey levels and
        // HybridBinarizer thresholds them; decode throws NotFoundException if no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }
}
