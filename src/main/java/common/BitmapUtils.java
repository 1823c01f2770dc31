/*
 * Both methods go through Bitmap.createBitmap with a Matrix and filtering on, which smooths edges
 * after the transform.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Rotates and mirrors bitmaps for the avatar crop panel. Each call returns a new bitmap and
 * leaves src as it is.
 */
public class BitmapUtils {
    /**
     * Turns src by degrees: -90 turns it to the left, 90 to the right.
     */
    public static Bitmap rotate(Bitmap src, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Turning a 400 by 300 bitmap by 90 degrees yields 300 by 400, because createBitmap sizes
        // the result to the transformed bounds.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * axis 0 flips left and right; any other value flips top and bottom.
     */
    public static Bitmap mirror(Bitmap src, int axis) {
        Matrix matrix = new Matrix();
        if (axis == 0) {
            // Scaling by -1 maps pixels to negative x, and createBitmap shifts the result back
            // into its own bounds.
            matrix.postScale(-1, 1);
        } else {
            matrix.postScale(1, -1);
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
