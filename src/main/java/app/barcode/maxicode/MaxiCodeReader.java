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
import com.google.zxing.maxicode.decoder.BitMatrixParser;
import com.google.zxing.maxicode.decoder.DecodedBitStreamParser;
import com.google.zxing.maxicode.decoder.Decoder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

public final class MaxiCodeReader implements Reader {

    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private static final int MATRIX_WIDTH = 30;
    private static final int MATRIX_HEIGHT = 33;

    public final Decoder decoder = new Decoder(0);

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws ChecksumException, FormatException, NotFoundException {
        if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            throw NotFoundException.INSTANCE;
        }

        BitMatrix bits = image.getBlackMatrix();

        // bounding box of all set bits
        int minX = bits.width;
        int minY = bits.height;
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < bits.height; y++) {
            for (int x32 = 0; x32 < bits.rowSize; x32++) {
                int word = bits.bits[bits.rowSize * y + x32];
                if (word != 0) {
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                    int wordX = x32 * 32;
                    if (wordX < minX) {
                        int bit = 0;
                        while (word << (31 - bit) == 0) {
                            bit++;
                        }
                        if (wordX + bit < minX) {
                            minX = wordX + bit;
                        }
                    }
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
        int rectWidth = maxX - minX;
        int rectHeight = maxY - minY;
        int[] enclosingRectangle;
        if (rectWidth >= 0 && rectHeight >= 0) {
            enclosingRectangle = new int[]{minX, minY, rectWidth, rectHeight};
        } else {
            enclosingRectangle = null;
        }

        if(enclosingRectangle == null) throw NotFoundException.INSTANCE;

        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];

        int nRows = (MATRIX_WIDTH + 31)/32;
        int[] matrix = new int[nRows * MATRIX_HEIGHT];
        for (int y = 0; y < MATRIX_HEIGHT; y++) {
            int yOffset = nRows * y;
            int by = top + (y * height + (height / 2)) / MATRIX_HEIGHT;
            for (int x = 0; x < MATRIX_WIDTH; x++) {
                int bx = left + (x * width + (width / 2) + (y & 0x01) * width / 2) / MATRIX_WIDTH;
                if (bits.get(bx, by)) {
                    matrix[yOffset + (x / 32)] |= (1 << (x & 0x1f));
                }
            }
        }

        // collect the codeword bits following the MaxiCode bit layout
        byte[] codewords = new byte[144];
        for (int y = 0; y < MATRIX_HEIGHT; y++) {
            int[] bitnrRow = BitMatrixParser.BITNR[y];
            for (int x = 0; x < MATRIX_WIDTH; x++) {
                int bit = bitnrRow[x];
                if (bit >= 0 && ((matrix[x / 32 + y * nRows] >>> (x & 0x1f)) & 1) != 0) {
                    codewords[bit / 6] |= (byte) (1 << (5 - bit % 6));
                }
            }
        }
        decoder.correctErrors(codewords, 0, 10, 10, 0);
        int mode = codewords[0] & 0xf;
        int dataLength;
        if (mode != 2 && mode != 3 && mode != 4) {
            if (mode != 5) {
                throw FormatException.getFormatInstance();
            }
            decoder.correctErrors(codewords, 20, 68, 56, 1);
            decoder.correctErrors(codewords, 20, 68, 56, 2);
            dataLength = 78;
        } else {
            decoder.correctErrors(codewords, 20, 84, 40, 1);
            decoder.correctErrors(codewords, 20, 84, 40, 2);
            dataLength = 94;
        }
        byte[] datawords = new byte[dataLength];
        System.arraycopy(codewords, 0, datawords, 0, 10);
        System.arraycopy(codewords, 20, datawords, 10, dataLength - 10);

        StringBuilder text = new StringBuilder(144);
        if (mode != 2 && mode != 3) {
            if (mode == 4) {
                text.append(DecodedBitStreamParser.getMessage(datawords, 1, 93));
            } else if (mode == 5) {
                text.append(DecodedBitStreamParser.getMessage(datawords, 1, 77));
            }
        } else {
            // structured carrier message: postcode, country and service class come first
            String postcode;
            if (mode == 2) {
                int postcodeValue = DecodedBitStreamParser.getInt(datawords,
                        new byte[]{33, 34, 35, 36, 25, 26, 27, 28, 29, 30, 19, 20, 21, 22, 23, 24, 13, 14, 15, 16, 17,
                        18, 7, 8, 9, 10, 11, 12, 1, 2});
                postcode = new DecimalFormat("0000000000".substring(0,
                        DecodedBitStreamParser.getInt(datawords, new byte[]{39, 40, 41, 42, 31, 32})))
                        .format(postcodeValue);
            } else {
                char[] chars = new char[6];
                String[] sets = DecodedBitStreamParser.SETS;
                chars[0] = sets[0].charAt(DecodedBitStreamParser.getInt(datawords, new byte[]{39, 40, 41, 42, 31, 32}));
                chars[1] = sets[0].charAt(DecodedBitStreamParser.getInt(datawords, new byte[]{33, 34, 35, 36, 25, 26}));
                chars[2] = sets[0].charAt(DecodedBitStreamParser.getInt(datawords, new byte[]{27, 28, 29, 30, 19, 20}));
                chars[3] = sets[0].charAt(DecodedBitStreamParser.getInt(datawords, new byte[]{21, 22, 23, 24, 13, 14}));
                chars[4] = sets[0].charAt(DecodedBitStreamParser.getInt(datawords, new byte[]{15, 16, 17, 18, 7, 8}));
                chars[5] = sets[0].charAt(DecodedBitStreamParser.getInt(datawords, new byte[]{9, 10, 11, 12, 1, 2}));
                postcode = String.valueOf(chars);
            }
            NumberFormat threeDigits = DecodedBitStreamParser.THREE_DIGITS;
            String country = threeDigits.format(
                    DecodedBitStreamParser.getInt(datawords, new byte[]{53, 54, 43, 44, 45, 46, 47, 48, 37, 38}));
            String service = threeDigits.format(
                    DecodedBitStreamParser.getInt(datawords, new byte[]{55, 56, 57, 58, 59, 60, 49, 50, 51, 52}));
            text.append(DecodedBitStreamParser.getMessage(datawords, 10, 84));
            int insertAt = 0;
            if (text.toString().startsWith("[)>\u001e01\u001d")) {
                insertAt = 9;
            }
            text.insert(insertAt,
                    new StringBuilder().append(postcode).append('\u001d').append(country).append('\u001d')
                    .append(service).append('\u001d').toString());
        }

        String ecLevel = String.valueOf(mode);
        Result result = new Result(text.toString(),
                datawords,
                NO_POINTS,
                BarcodeFormat.MAXICODE);
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

}
