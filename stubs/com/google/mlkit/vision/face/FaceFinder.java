// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which the registry does not
// serve: a simple detector over the image's pixels in place of ML Kit's model. A face is the largest
// region of skin tones (YCbCr range) as wide as the minimum face size; its eyes are the dark spots in
// the upper half of that region, and the angles and probabilities follow from where they lie.
package com.google.mlkit.vision.face;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

final class FaceFinder {
    private FaceFinder() {
    }

    static List<Face> find(InputImage image, FaceDetectorOptions options) {
        List<Face> faces = new ArrayList<>();
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getPixels();
        int step = Math.max(1, width / 160);
        int columns = width / step;
        int rows = height / step;
        boolean[] skin = new boolean[columns * rows];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                skin[row * columns + col] = isSkin(pixels[row * step * width + col * step]);
            }
        }
        Rect box = largestRegion(skin, columns, rows);
        if (box == null || box.width() * step < options.getMinFaceSize() * width) {
            return faces;
        }
        Rect face = new Rect(box.left * step, box.top * step, (box.right + 1) * step, (box.bottom + 1) * step);
        int bandTop = face.top + face.height() / 5;
        int bandBottom = face.top + face.height() * 11 / 20;
        PointF leftEye = darkSpot(pixels, width, face.left, face.centerX(), bandTop, bandBottom);
        PointF rightEye = darkSpot(pixels, width, face.centerX(), face.right, bandTop, bandBottom);
        float eyesX = (leftEye.x + rightEye.x) / 2;
        float eyesY = (leftEye.y + rightEye.y) / 2;
        float yaw = (eyesX - face.exactCenterX()) / (face.width() / 2f) * 45f;
        float roll = (float) Math.toDegrees(Math.atan2(rightEye.y - leftEye.y, rightEye.x - leftEye.x));
        float pitch = ((eyesY - face.top) / face.height() - 0.4f) * 90f;
        boolean classify = options.getClassificationMode() == FaceDetectorOptions.CLASSIFICATION_MODE_ALL;
        int eyeRadius = Math.max(1, face.width() / 10);
        int mouthTop = face.top + face.height() * 7 / 10;
        Face found = new Face(face, pitch, yaw, roll,
                classify ? darkShare(pixels, width, leftEye, eyeRadius) : null,
                classify ? darkShare(pixels, width, rightEye, eyeRadius) : null,
                classify ? darkShare(pixels, width, face.left + face.width() / 4, mouthTop,
                        face.right - face.width() / 4, face.top + face.height() * 9 / 10) : null,
                options.isTrackingEnabled() ? 1 : null);
        if (options.getLandmarkMode() == FaceDetectorOptions.LANDMARK_MODE_ALL) {
            found.putLandmark(FaceLandmark.LEFT_EYE, new FaceLandmark(leftEye));
            found.putLandmark(FaceLandmark.RIGHT_EYE, new FaceLandmark(rightEye));
            found.putLandmark(FaceLandmark.NOSE_BASE,
                    new FaceLandmark(new PointF(eyesX, eyesY + face.height() * 0.25f)));
        }
        faces.add(found);
        return faces;
    }

    private static boolean isSkin(int pixel) {
        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);
        double y = 0.299 * r + 0.587 * g + 0.114 * b;
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return y > 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    private static boolean isDark(int pixel) {
        return 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel) < 70;
    }

    /** The bounding box (in cells) of the largest 4-connected region of skin cells. */
    private static Rect largestRegion(boolean[] skin, int columns, int rows) {
        boolean[] seen = new boolean[skin.length];
        Rect best = null;
        int bestSize = 0;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            Rect box = new Rect(start % columns, start / columns, start % columns, start / columns);
            int size = 0;
            seen[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                int cell = queue.poll();
                int col = cell % columns;
                int row = cell / columns;
                size++;
                box.union(col, row);
                int[] neighbours = {col > 0 ? cell - 1 : -1, col < columns - 1 ? cell + 1 : -1,
                        row > 0 ? cell - columns : -1, row < rows - 1 ? cell + columns : -1};
                for (int next : neighbours) {
                    if (next >= 0 && skin[next] && !seen[next]) {
                        seen[next] = true;
                        queue.add(next);
                    }
                }
            }
            if (size > bestSize) {
                bestSize = size;
                best = box;
            }
        }
        return best;
    }

    /** The centre of the dark pixels in the area, or the area's centre when it has none. */
    private static PointF darkSpot(int[] pixels, int width, int left, int right, int top, int bottom) {
        long sumX = 0;
        long sumY = 0;
        int count = 0;
        for (int row = top; row < bottom; row++) {
            for (int col = left; col < right; col++) {
                if (isDark(pixels[row * width + col])) {
                    sumX += col;
                    sumY += row;
                    count++;
                }
            }
        }
        if (count == 0) {
            return new PointF((left + right) / 2f, (top + bottom) / 2f);
        }
        return new PointF((float) sumX / count, (float) sumY / count);
    }

    private static float darkShare(int[] pixels, int width, PointF centre, int radius) {
        return darkShare(pixels, width, (int) centre.x - radius, (int) centre.y - radius,
                (int) centre.x + radius, (int) centre.y + radius);
    }

    /** How much of the area is dark, scaled so that a quarter or more counts as certain. */
    private static float darkShare(int[] pixels, int width, int left, int top, int right, int bottom) {
        int height = pixels.length / width;
        int dark = 0;
        int total = 0;
        for (int row = Math.max(0, top); row < Math.min(height, bottom); row++) {
            for (int col = Math.max(0, left); col < Math.min(width, right); col++) {
                total++;
                if (isDark(pixels[row * width + col])) {
                    dark++;
                }
            }
        }
        return total == 0 ? 0f : Math.min(1f, dark * 4f / total);
    }
}
