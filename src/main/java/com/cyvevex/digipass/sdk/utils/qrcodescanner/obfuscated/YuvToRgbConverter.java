/*
 * Converts a YUV 4:2:0 frame into packed RGB bytes for a cropped region. The frame can be an
 * android.media.Image with three planes or an NV21 byte array. Both constructors first copy the
 * planes into a YuvPlanes holder. convert then walks the crop rectangle in square blocks, and
 * averageBlock averages pixelToRgb over each block. The results are read through getRgbData,
 * getWidth and getHeight. The block size is chosen from the full frame size, not the crop, and
 * doubles until the frame holds at most one million blocks.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner.obfuscated;

import android.graphics.Rect;
import android.media.Image;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Class used to transform YUV_420_888 Image into a byte array of RGB data.
 */
public class YuvToRgbConverter {

    /**
     * Packed output with three bytes per pixel in R, G, B order, row by row; its length is width *
     * height * 3.
     */
    private byte[] rgbData;
    /**
     * Output dimensions in pixels: the aligned crop size divided by the block size.
     */
    private int height, width;

    /**
     * Supports conversion from YUV_420_888 and NV21 to RGB
     */
    public YuvToRgbConverter(Image image, Rect rectToCrop) {
        convert(new YuvPlanes(image), rectToCrop);
    }

    /**
     * Use when manually passing in YUV image data and its dimensions.
     */
    public YuvToRgbConverter(byte[] data, int imageWidth, int imageHeight, Rect rectToCrop) {
        convert(new YuvPlanes(data, imageWidth, imageHeight), rectToCrop);
    }

    /**
     * Fills rgbData for the area of rectToCrop. The passed Rect is changed in place: its edges are
     * rounded down to multiples of the block size, so afterwards the caller sees the area that was
     * actually converted.
     */
    public void convert(YuvPlanes plane, Rect rectToCrop) {
        int frameSize = YuvPlanes.getWidth(plane) * YuvPlanes.getHeight(plane);

        // Downscale by powers of two until at most one million pixels remain
        int scaleFactor = 1;
        // For a 1920x1080 frame of 2073600 pixels, scale 1 leaves 2073600, which is over the
        // limit, so scale 2 gives 518400 and the loop stops. A frame of one million pixels or
        // fewer keeps scale 1.
        while (frameSize / (scaleFactor * scaleFactor) > 1000000) {
            scaleFactor = scaleFactor * 2;
        }

        // Aligning each edge to the block grid keeps every block whole. With scale 2, a crop from
        // left 101 to right 301 becomes 100..300, which gives 200 / 2 = 100 output columns.
        int top = rectToCrop.top - rectToCrop.top % scaleFactor;
        int left = rectToCrop.left - rectToCrop.left % scaleFactor;
        int right = rectToCrop.right - rectToCrop.right % scaleFactor;
        int bottom = rectToCrop.bottom - rectToCrop.bottom % scaleFactor;
        rectToCrop.top = top;
        rectToCrop.left = left;
        rectToCrop.right = right;
        rectToCrop.bottom = bottom;

        height = rectToCrop.height() / scaleFactor;
        width = rectToCrop.width() / scaleFactor;

        rgbData = new byte[width * height * 3];
        int j = 0;
        // j counts output pixels in row-major order. Each row yields exactly width pixels because
        // both loops step by scaleFactor across the aligned bounds.
        for (int i = rectToCrop.top; i < rectToCrop.bottom; i += scaleFactor) {
            for (int k = rectToCrop.left; k < rectToCrop.right; k += scaleFactor) {
                int[] rgbArray = averageBlock(i, k, scaleFactor, plane);
                rgbData[j * 3] = (byte) rgbArray[0];
                rgbData[j * 3 + 1] = (byte) rgbArray[1];
                rgbData[j * 3 + 2] = (byte) rgbArray[2];
                j++;
            }
        }
    }

    /**
     * Averages the RGB of a blockSize x blockSize square whose top-left pixel is (rowStart,
     * colStart). The sums are ints and the division truncates. With blockSize 1 it returns that
     * single pixel's colour.
     */
    private static int[] averageBlock(int rowStart, int colStart, int blockSize, YuvPlanes plane) {
        int[] sumRgbArray = new int[3];
        int[] rgbArray = new int[3];
        for (int i = rowStart; i < rowStart + blockSize; i++) {
            for (int k = colStart; k < colStart + blockSize; k++) {
                rgbArray = pixelToRgb(i, k, plane);
                sumRgbArray[0] += rgbArray[0];
                sumRgbArray[1] += rgbArray[1];
                sumRgbArray[2] += rgbArray[2];
            }
        }
        int red = sumRgbArray[0] / (blockSize * blockSize);
        int green = sumRgbArray[1] / (blockSize * blockSize);
        int blue = sumRgbArray[2] / (blockSize * blockSize);

        rgbArray[0] = red;
        rgbArray[1] = green;
        rgbArray[2] = blue;

        return rgbArray;
    }

    /**
     * Converts one pixel with a fixed-point YUV to RGB approximation built from shifts, with no
     * offset taken off Y, then clamps each channel to 0..255.
     */
    private static int[] pixelToRgb(int row, int col, YuvPlanes plane) {
        int uvPixelStride = YuvPlanes.getUvPixelStride(plane);
        int uvRowStride = YuvPlanes.getUvRowStride(plane);
        int yRowStride = YuvPlanes.getYRowStride(plane);
        int[] rgbArray = new int[3];

        //Read YUV values.
        int uvOffset = (row >> 1) * uvRowStride + (col >> 1) * uvPixelStride;
        // Chroma is subsampled by two in both directions, so U and V come from (row/2, col/2). For
        // example, row 5, col 7 reads offset 2 * uvRowStride + 3 * uvPixelStride in both chroma
        // arrays.
        int Y = YuvPlanes.getYBytes(plane)[row * yRowStride + col];
        int V = YuvPlanes.getVBytes(plane)[uvOffset];
        int U = YuvPlanes.getUBytes(plane)[uvOffset];

        //Normalize YUV
        int nR, nG, nB;
        // Java bytes are signed, so Y is brought back to 0..255 and U and V to -128..127 around
        // zero. For example, a V byte of -112 (unsigned 144) becomes 16.
        Y = Y < 0 ? Y + 256 : Y;
        U = U < 0 ? U + 128 : U - 128;
        V = V < 0 ? V + 128 : V - 128;

        //Convert YUV to RGB
        nR = Y + V + (V >> 2) + (V >> 3) + (V >> 5);
        // R is Y + 1.40625 V. With Y 200 and V 16 that is 200 + 16 + 4 + 2 + 0 = 222, already in
        // range, so the clamp leaves it.
        nR = nR < 0 ? 0 : (nR > 255 ? 255 : nR);
        // Green subtracts 0.34375*U and 0.71875*V.
        nG = Y - (U >> 2) - (U >> 4) - (U >> 5) - (V >> 1) - (V >> 3) - (V >> 4) - (V >> 5);
        nG = nG < 0 ? 0 : (nG > 255 ? 255 : nG);
        // B adds 1.765625 U to Y.
        nB = Y + U + (U >> 1) + (U >> 2) + (U >> 6);
        nB = nB < 0 ? 0 : (nB > 255 ? 255 : nB);

        rgbArray[0] = nR;
        rgbArray[1] = nG;
        rgbArray[2] = nB;

        return rgbArray;
    }

    public byte[] getRgbData() {
        return rgbData;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Copies of the Y, U and V planes with their strides and the image dimensions.
     */
    static class YuvPlanes implements Serializable {

        /**
         * The Y plane and the two chroma planes, each a separate array indexed with the strides
         * below.
         */
        private final byte[] yBytes, uBytes, vBytes;
        /**
         * pixelStride and rowStride are applied to both chroma arrays; yRowStride is the byte
         * distance between Y rows.
         */
        private final int pixelStride, rowStride, yRowStride, width, height;


        public static int getWidth(YuvPlanes plane) {
            return plane.width;
        }

        public static int getHeight(YuvPlanes plane) {
            return plane.height;
        }

        public static int getUvPixelStride(YuvPlanes plane) {
            return plane.pixelStride;
        }

        public static int getUvRowStride(YuvPlanes plane) {
            return plane.rowStride;
        }

        public static int getYRowStride(YuvPlanes plane) {
            return plane.yRowStride;
        }

        public static byte[] getYBytes(YuvPlanes plane) {
            return plane.yBytes;
        }

        public static byte[] getVBytes(YuvPlanes plane) {
            return plane.vBytes;
        }

        public static byte[] getUBytes(YuvPlanes plane) {
            return plane.uBytes;
        }

        /**
         * Splits an NV21 buffer into the Y plane (the first width*height bytes) and separate
         * chroma arrays. De-interleaving puts chroma samples side by side, hence pixel stride 1
         * and a row stride of half the width.
         */
        private YuvPlanes(byte[] data, int imageWidth, int imageHeight) {
            int size = imageHeight * imageWidth;
            yBytes = new byte[size];
            uBytes = new byte[size / 2];
            vBytes = new byte[size / 2];
            System.arraycopy(data, 0, yBytes, 0, size);
            int nextPosition = size;
            int position = 0;
            // Interleaved chroma: V first, then U
            while (nextPosition < data.length - 1) {
                // The loop condition stops before a trailing odd byte, so each step always has
                // both a V and a U byte to copy.
                vBytes[position] = data[nextPosition];
                uBytes[position] = data[nextPosition + 1];
                position++;
                nextPosition += 2;
            }

            pixelStride = 1;
            rowStride = imageWidth / 2;
            yRowStride = imageWidth;
            width = imageWidth;
            height = imageHeight;
        }

        /**
         * Copies each plane's buffer into its own array. The chroma strides are taken from plane 2
         * alone, and pixelToRgb applies them to the U array as well.
         */
        private YuvPlanes(Image image) {
            ByteBuffer y_buffer = image.getPlanes()[0].getBuffer();
            ByteBuffer u_buffer = image.getPlanes()[1].getBuffer();
            ByteBuffer v_buffer = image.getPlanes()[2].getBuffer();

            // The array is sized from remaining() and the buffer is rewound before the bulk get,
            // so the copy starts at the buffer's first byte.
            yBytes = new byte[y_buffer.remaining()];
            ((Buffer) y_buffer).rewind();
            y_buffer.get(yBytes);

            uBytes = new byte[u_buffer.remaining()];
            ((Buffer) u_buffer).rewind();
            u_buffer.get(uBytes);

            vBytes = new byte[v_buffer.remaining()];
            ((Buffer) v_buffer).rewind();
            v_buffer.get(vBytes);

            pixelStride = image.getPlanes()[2].getPixelStride();
            rowStride = image.getPlanes()[2].getRowStride();
            yRowStride = image.getPlanes()[0].getRowStride();
            width = image.getWidth();
            height = image.getHeight();
        }
    }
}
