package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.obfuscated.YuvToRgbConverter;

import java.util.Arrays;

import org.junit.Test;

/** The steps around the Cronto decoding: colour conversion of the frame, then the length-prefixed field. */
public class CrontoInputTest {

    @Test
    public void nv21FrameIsConvertedToBt601Rgb() {
        // 4x2 pixels: green (Y 150, U 44, V 21) on the left, red (Y 76, U 85, V 255) on the right
        byte[] frame = {(byte) 150, (byte) 150, 76, 76, (byte) 150, (byte) 150, 76, 76, 21, 44, (byte) 255, 85};
        byte[] rgb = new YuvToRgbConverter(frame, 4, 2, new Rect(0, 0, 4, 2)).getRgbData();

        byte[] green = {0, (byte) 255, 1};
        byte[] red = {(byte) 252, 4, 0};
        for (int pixel = 0; pixel < 8; pixel++) {
            assertArrayEquals(pixel % 4 < 2 ? green : red, Arrays.copyOfRange(rgb, pixel * 3, pixel * 3 + 3));
        }
    }

    @Test
    public void oneByteLengthPrefixReadsUpTo255() {
        byte[] data = new byte[1 + 200 + 5];
        data[0] = (byte) 200;
        assertEquals(200, QRCodeScannerSDKJNIWrapper.extractField(data, 25).length);
        // other code point counts use a two-byte prefix
        assertArrayEquals(new byte[] {1, 2, 3}, QRCodeScannerSDKJNIWrapper.extractField(new byte[] {0, 3, 1, 2, 3, 9}, 40));
    }
}
