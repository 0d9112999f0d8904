// Stand-in for the device's RenderScript, which Robolectric runs as a no-op: the YUV-to-RGB intrinsic
// that the SDK's image conversion uses does its conversion here (NV21, BT.601), so that a captured
// frame becomes the picture the camera saw. Applied with @Config(shadows = ...).
package example;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Map;
import java.util.WeakHashMap;

public final class YuvToRgbStandIn {
    private static final Map<Allocation, byte[]> BYTES = new WeakHashMap<>();
    private static final Map<Allocation, int[]> PIXELS = new WeakHashMap<>();

    private YuvToRgbStandIn() {
    }

    @Implements(Allocation.class)
    public static class ShadowAllocation {
        @RealObject
        private Allocation real;

        @Implementation
        protected void copyFrom(byte[] data) {
            BYTES.put(real, data.clone());
        }

        @Implementation
        protected void copyTo(Bitmap bitmap) {
            int[] pixels = PIXELS.get(real);
            if (pixels != null) {
                bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }
    }

    @Implements(ScriptIntrinsicYuvToRGB.class)
    public static class ShadowScriptIntrinsicYuvToRGB {
        private Allocation input;

        @Implementation
        protected void setInput(Allocation input) {
            this.input = input;
        }

        @Implementation
        protected void forEach(Allocation output) {
            byte[] nv21 = BYTES.get(input);
            int width = output.getType().getX();
            int height = output.getType().getY();
            int[] pixels = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int y = (nv21[row * width + col] & 0xff) - 16;
                    int chroma = width * height + (row / 2) * width + (col / 2) * 2;
                    int v = (nv21[chroma] & 0xff) - 128;
                    int u = (nv21[chroma + 1] & 0xff) - 128;
                    pixels[row * width + col] = Color.rgb(clamp((298 * y + 409 * v + 128) >> 8),
                            clamp((298 * y - 100 * u - 208 * v + 128) >> 8), clamp((298 * y + 516 * u + 128) >> 8));
                }
            }
            PIXELS.put(output, pixels);
        }

        private static int clamp(int value) {
            return Math.max(0, Math.min(255, value));
        }
    }
}
