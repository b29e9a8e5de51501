/*
 * Shows a thank-you message and a QR code for a survey link built from session values. onCreate
 * reads five entries from the shared Globals.SESSION map, appends them to the link as query
 * parameters, and passes the string to getQrCodeBitmap. That method encodes it with ZXing and
 * paints the result into a square bitmap for the image view.
 */
package com.solleto.nbc014c2

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.solleto.nbc014c2.data.Globals

class ConcludedActivity : AppCompatActivity() {
    var tvConcluded: TextView? = null
    var ivQRCode: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_concluded)

        val memberid = Globals.SESSION["memberid"]
        val rotation = Globals.SESSION["rotation"]
        val show = Globals.SESSION["show"]
        val ad = Globals.SESSION["ad"]
        val skip = Globals.SESSION["skip"]

        // Values are URL-encoded, and a key absent from SESSION is inserted as the text "null".
        val surveyurl = "https://www.research.net/r/5ZBS2K2?mid=" + Uri.encode(memberid) + "&rot=" + Uri.encode(rotation) + "&show=" + Uri.encode(show) + "&ad=" + Uri.encode(ad) + "&skip=" + Uri.encode(skip)

        val concludedmsg = "Thank you for viewing! You will now complete a 10-15 minute survey. Scan the QR code below with your smartphone to proceed to the survey."

        tvConcluded = findViewById(R.id.tvConcluded)
        tvConcluded?.text = concludedmsg

        ivQRCode = findViewById(R.id.ivQRCode)
        ivQRCode?.setImageBitmap(getQrCodeBitmap(surveyurl))
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Maps "Cell 1" to "1" and "Cell 2" to "2"; any other text, including null, falls back to "1".
     */
    fun translateCell(rot: String?): String {
        return when (rot) {
            "Cell 1" -> "1"
            "Cell 2" -> "2"
            else -> "1"
        }
    }

    fun getQrCodeBitmap(urlString: String?): Bitmap {
        val hints = HashMap<EncodeHintType, Any>()
        // A margin of 1 leaves a one-module quiet border around the code.
        hints[EncodeHintType.MARGIN] = 1
        // One value serves as both matrix and bitmap size, so each matrix cell maps to exactly one
        // pixel in the loops below.
        val size = 512
        val bits = QRCodeWriter().encode(
            urlString, BarcodeFormat.QR_CODE, size, size, hints
        )
        // Draw each module of the QR matrix as a black or white pixel
        return Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565).apply {
            for (x in 0 until size) {
                for (y in 0 until size) {
                    setPixel(x, y, if (bits[x, y]) Color.BLACK else Color.WHITE)
                }
            }
        }
    }
}
