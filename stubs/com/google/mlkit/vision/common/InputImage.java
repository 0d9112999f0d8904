// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which the registry does not
// serve. The detector is a simple one over the image's pixels (see FaceFinder). Only the members
// that the code calls.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;

import java.nio.ByteBuffer;

public class InputImage {
    private final int width;
    private final int height;
    private final int rotationDegrees;

    private final int[] pixels;

    private InputImage(int width, int height, int rotationDegrees, int[] pixels) {
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.pixels = pixels;
    }

    /** The image's ARGB pixels, row by row, for the detector of this stand-in. */
    public int[] getPixels() {
        return pixels;
    }

    /** ARGB pixels of a YUV_420_888 image (BT.601). */
    private static int[] toPixels(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = sample(planes[0], col, row) - 16;
                int u = sample(planes[1], col / 2, row / 2) - 128;
                int v = sample(planes[2], col / 2, row / 2) - 128;
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                pixels[row * width + col] = Color.rgb(r, g, b);
            }
        }
        return pixels;
    }

    private static int sample(Image.Plane plane, int col, int row) {
        ByteBuffer buffer = plane.getBuffer();
        return buffer.get(row * plane.getRowStride() + col * plane.getPixelStride()) & 0xff;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new InputImage(bitmap.getWidth(), bitmap.getHeight(), rotationDegrees, pixels);
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image.getWidth(), image.getHeight(), rotationDegrees, toPixels(image));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
