/*
 * Decodes a MaxiCode symbol from an image that holds nothing but the symbol, without searching for
 * finder patterns. decode takes the bounding box of all black pixels and samples it into a 30 by
 * 33 module grid, shifting odd rows by half a module. It hands that grid to the zxing MaxiCode
 * Decoder, whose text, raw bytes and error-correction level become the Result.
 */
package app.barcode.maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

public final class MaxiCodeReader implements Reader {

    /**
     * Returned as the result points, because this pure-image path locates no corners.
     */
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private static final int MATRIX_WIDTH = 30;
    private static final int MATRIX_HEIGHT = 33;

    public final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws ChecksumException, FormatException, NotFoundException {
        // Only the presence of the PURE_BARCODE key is checked, not its value; without the key the
        // call fails as not found.
        if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            throw NotFoundException.getNotFoundInstance();
        }

        BitMatrix bits = image.getBlackMatrix();

        // bounding box of all set bits
        int minX = bits.getWidth();
        int minY = bits.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < bits.getHeight(); y++) {
            // Rows are read as 32-bit words, where bit i of word x32 is column x32*32 + i, so an
            // all-zero word is skipped whole.
            for (int x32 = 0; x32 < bits.getRowSize(); x32++) {
                int word = bits.getRow(y, null).getBitArray()[x32];
                if (word != 0) {
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                    int wordX = x32 * 32;
                    // Shifting left by 31 - bit keeps bits 0..bit, which stay zero until bit
                    // reaches the word's first black column; this runs only when the word could
                    // move the left edge.
                    if (wordX < minX) {
                        int bit = 0;
                        while (word << (31 - bit) == 0) {
                            bit++;
                        }
                        if (wordX + bit < minX) {
                            minX = wordX + bit;
                        }
                    }
                    // Likewise, unsigned shifts right from bit 31 downward find the last black
                    // column.
                    if (wordX + 31 > maxX) {
                        int bit = 31;
                        while (word >>> bit == 0) {
                            bit--;
                        }
                        if (wordX + bit > maxX) {
                            maxX = wordX + bit;
                        }
                    }
                }
            }
        }
        // Widths are one less than the pixel count: black columns 10 to 69 give width 59. An
        // all-white image leaves maxX at -1, so the width is negative and the call fails as not
        // found.
        int rectWidth = maxX - minX;
        int rectHeight = maxY - minY;
        int[] enclosingRectangle;
        if (rectWidth >= 0 && rectHeight >= 0) {
            enclosingRectangle = new int[]{minX, minY, rectWidth, rectHeight};
        } else {
            enclosingRectangle = null;
        }

        if(enclosingRectangle == null) throw NotFoundException.getNotFoundInstance();

        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];

        BitMatrix matrix = new BitMatrix(MATRIX_WIDTH, MATRIX_HEIGHT);
        for (int y = 0; y < MATRIX_HEIGHT; y++) {
            // Samples mid-module: with height 66, row 0 reads top + 1 and row 32 reads top + 65.
            int by = top + (y * height + (height / 2)) / MATRIX_HEIGHT;
            for (int x = 0; x < MATRIX_WIDTH; x++) {
                // Odd rows add half the box width before dividing: with width 60, column 0 reads
                // left + 1 on even rows and left + 2 on odd rows.
                int bx = left + (x * width + (width / 2) + (y & 0x01) * width / 2) / MATRIX_WIDTH;
                if (bits.get(bx, by)) {
                    matrix.set(x, y);
                }
            }
        }

        DecoderResult decoderResult = decoder.decode(matrix, hints);
        String ecLevel = decoderResult.getECLevel();
        Result result = new Result(decoderResult.getText(),
                decoderResult.getRawBytes(),
                NO_POINTS,
                BarcodeFormat.MAXICODE);
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        return decode(image, null);
    }

    @Override
    public void reset() {
        // nothing to reset
    }

}
