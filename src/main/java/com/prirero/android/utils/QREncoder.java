/*
 * Renders text as a barcode bitmap with ZXing, using the highest QR error-correction level and a
 * UTF-8 hint only when the text needs it. The writer's BitMatrix is copied cell by cell into an
 * opaque black-and-white ARGB_8888 bitmap.
 */
package com.prirero.android.utils;

import android.graphics.Bitmap;

import com.google.common.base.Verify;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QREncoder {

    private final static int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Returns "UTF-8" at the first character above 0xFF, e.g. any Cyrillic letter. Text made only
     * of characters up to 0xFF gets null, so no charset hint is added and the writer's default
     * applies.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * @return The bitmap or null,
     * if you have illegal arguments
     */
    public Bitmap encodeAsBitmap(String contentsToEncode, BarcodeFormat encodingFormat, int sizeOfSides)
            throws WriterException {
        String contentsToEncodeWithEncoding;

        // Verify throws VerifyException for null contents or a negative size; a size of zero
        // passes this check.
        Verify.verifyNotNull(contentsToEncode, "ContentsToEncode is NULL!");
        Verify.verify((sizeOfSides >= 0), "pixel dimension is a negative number!");

        contentsToEncodeWithEncoding = contentsToEncode;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        String encoding = guessAppropriateEncoding(contentsToEncodeWithEncoding);
        if (encoding != null) {
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        // Level H keeps the code readable with the most damage, at the cost of a denser symbol for
        // the same text.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // ZXing reports a format it cannot write with IllegalArgumentException, which becomes
            // a null result; a WriterException still propagates to the caller.
            result = writer.encode(contentsToEncodeWithEncoding, encodingFormat, sizeOfSides, sizeOfSides, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are stored row by row, so offset equals row * width + col; in a 3-wide matrix,
        // row 1, column 2 is offset 5.
        for (int row = 0, offset = 0; row < height; row++) {
            for (int col = 0; col < width; col++, offset++) {
                pixels[offset] = result.get(col, row) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array holds the rows back to back with no
        // padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

}
