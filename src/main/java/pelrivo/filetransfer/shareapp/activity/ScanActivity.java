/*
 * Resolves one scan result in a fixed order. A text in extra "code" wins. Otherwise an image path
 * from extra "image" (or, failing that, the system property "scan.image") is opened, decoded into
 * a Bitmap and passed through zxing's QR reader. Any text found goes back to the caller with
 * RESULT_OK. When nothing is found no result is set, so the caller gets the activity's default
 * RESULT_CANCELED.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the camera QR scanner (a camera is a device): it decodes the QR image whose file
 * path is given as extra "image", or else by the system property "scan.image" (the camera's frame),
 * with zxing core, or passes on a text given as extra "code", and returns it as extra "code"
 * (RESULT_OK). Nothing found: RESULT_CANCELED.
 */
public class ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("code");
        String image = getIntent().getStringExtra("image");
        if (image == null) {
            image = System.getProperty("scan.image");
        }
        // A given code skips decoding entirely. An unreadable file, or bytes that BitmapFactory
        // cannot turn into a bitmap, leave code null.
        if (code == null && image != null) {
            try (FileInputStream in = new FileInputStream(image)) {
                code = decode(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                code = null;
            }
        }
        if (code != null) {
            setResult(RESULT_OK, new Intent().putExtra("code", code));
        }
        // finish runs on every path, so the activity never shows a screen of its own.
        finish();
    }

    /**
     * Copies the bitmap's ARGB pixels row by row (stride = width) into an RGBLuminanceSource,
     * binarizes it with HybridBinarizer and reads a single QR code. A null bitmap, no code in the
     * image, or any reader exception all give null.
     */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
