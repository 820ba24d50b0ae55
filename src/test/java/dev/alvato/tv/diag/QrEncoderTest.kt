/*
 * Round-trips a diagnostic report through QrEncoder and ZXing. It builds the report text, takes
 * its first page and encodes that page to a bitmap. It then decodes the bitmap with ZXing's QR
 * reader and expects the same text back.
 */
package dev.alvato.tv.diag

import android.app.Application
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QrEncoderTest {
    @Test
    fun encodesTheReportSoAPhoneCanReadIt() {
        DiagLog.setScreen("Home")
        val page = DiagLog.pages(DiagLog.buildReportText("TestTV", "15", 35)).first()
        val bmp = QrEncoder.encode(page)
        // The bitmap is read as 512 by 512 pixels. PURE_BARCODE tells the reader that the image
        // holds only the code, so it does not have to locate it.
        val pixels = IntArray(512 * 512)
        bmp.getPixels(pixels, 0, 512, 0, 0, 512, 512)
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(512, 512, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true))
        assertEquals(page, read.text)
    }
}
