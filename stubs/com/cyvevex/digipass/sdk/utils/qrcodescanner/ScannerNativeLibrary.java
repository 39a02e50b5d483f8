// Stand-in for the scanner's native decoder library (the maker's native code): the Java side that
// the stand-in library stubs/native/qrcodescanner.c hands each frame to. It decodes with ZXing.
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;

import java.io.ByteArrayOutputStream;

final class ScannerNativeLibrary {

    private ScannerNativeLibrary() {
    }

    /** DecodeQRImage: the text of the QR code in a luma frame, or null when none is found. */
    static String decodeQr(byte[] luma, int width, int height) {
        try {
            LuminanceSource source = new PlanarYUVLuminanceSource(luma, width, height, 0, 0, width, height, false);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * PredecodeCrontoImage, on a synthetic colour code (the real one is proprietary): cells laid
     * out as in a QR symbol, a cell being dark when it is bluer than red, whatever its luma. The
     * processed image is the symbol's byte payload; the code points are its cells on a side.
     * Null when no such code is found.
     */
    static QRCodeScannerSDKJNIResult predecodeCronto(byte[] rgb, int width, int height) {
        byte[] redOverBlue = new byte[width * height];
        for (int i = 0; i < redOverBlue.length; i++) {
            redOverBlue[i] = (byte) (((rgb[3 * i] & 0xff) - (rgb[3 * i + 2] & 0xff) + 256) / 2);
        }
        try {
            LuminanceSource source = new PlanarYUVLuminanceSource(redOverBlue, width, height, 0, 0, width, height, false);
            DetectorResult symbol = new Detector(new HybridBinarizer(source).getBlackMatrix()).detect();
            DecoderResult decoded = new Decoder().decode(symbol.getBits());
            if (decoded.getByteSegments() == null) {
                return null;
            }
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            for (byte[] segment : decoded.getByteSegments()) {
                image.write(segment, 0, segment.length);
            }
            return new QRCodeScannerSDKJNIResult(image.toByteArray(), symbol.getBits().getHeight());
        } catch (ReaderException e) {
            return null;
        }
    }
}
