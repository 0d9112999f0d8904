// Stand-in for the camera device behind CameraX (androidx.camera), which the registry does not
// serve: the camera sees the image that a caller shows it, and each frame of an ImageAnalysis is
// that image in YUV_420_888, each picture of an ImageCapture that image in JPEG, as a device camera
// gives them.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class CameraScene {
    private static Bitmap scene;

    private CameraScene() {
    }

    /** What the camera sees from now on; null for nothing (no frames). */
    public static void show(Bitmap image) {
        scene = image;
    }

    /** A frame of what the camera sees, or null when it sees nothing. */
    public static ImageProxy frame() {
        Bitmap image = scene;
        return image == null ? null : new FrameProxy(new YuvImage(image));
    }

    /**
     * A picture of what the camera sees, as CameraX hands a still: the JPEG (quality 95) in the
     * first plane, with no Image behind it; or null when it sees nothing.
     */
    public static ImageProxy picture() {
        Bitmap image = scene;
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return new PictureProxy(jpeg.toByteArray(), image.getWidth(), image.getHeight());
    }

    private static final class PictureProxy implements ImageProxy {
        private final byte[] jpeg;
        private final int width;
        private final int height;

        PictureProxy(byte[] jpeg, int width, int height) {
            this.jpeg = jpeg;
            this.width = width;
            this.height = height;
        }

        @Override
        public void close() {
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return new PlaneProxy[]{() -> ByteBuffer.wrap(jpeg)};
        }

        @Override
        public ImageInfo getImageInfo() {
            return () -> 0;
        }

        @Override
        public Image getImage() {
            return null;
        }
    }

    private static final class FrameProxy implements ImageProxy {
        private final YuvImage image;

        FrameProxy(YuvImage image) {
            this.image = image;
        }

        @Override
        public void close() {
            image.close();
        }

        @Override
        public int getWidth() {
            return image.getWidth();
        }

        @Override
        public int getHeight() {
            return image.getHeight();
        }

        @Override
        public PlaneProxy[] getPlanes() {
            Image.Plane[] planes = image.getPlanes();
            PlaneProxy[] proxies = new PlaneProxy[planes.length];
            for (int i = 0; i < planes.length; i++) {
                Image.Plane plane = planes[i];
                proxies[i] = plane::getBuffer;
            }
            return proxies;
        }

        @Override
        public ImageInfo getImageInfo() {
            return () -> 0;
        }

        @Override
        public Image getImage() {
            return image;
        }
    }

    /** The bitmap in YUV_420_888: a full Y plane, and U and V planes at half size (BT.601). */
    private static final class YuvImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        YuvImage(Bitmap bitmap) {
            mIsImageValid = true;
            width = bitmap.getWidth() & ~1;
            height = bitmap.getHeight() & ~1;
            byte[] y = new byte[width * height];
            byte[] u = new byte[width * height / 4];
            byte[] v = new byte[width * height / 4];
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int pixel = pixels[row * width + col];
                    int r = Color.red(pixel);
                    int g = Color.green(pixel);
                    int b = Color.blue(pixel);
                    y[row * width + col] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    if (row % 2 == 0 && col % 2 == 0) {
                        int index = (row / 2) * (width / 2) + col / 2;
                        u[index] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                        v[index] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    }
                }
            }
            planes = new Plane[]{new YuvPlane(y, width), new YuvPlane(u, width / 2), new YuvPlane(v, width / 2)};
        }

        private static int clamp(int value) {
            return Math.max(0, Math.min(255, value));
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }

    private static final class YuvPlane extends Image.Plane {
        private final byte[] data;
        private final int rowStride;

        YuvPlane(byte[] data, int rowStride) {
            this.data = data;
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return ByteBuffer.wrap(data);
        }
    }
}
