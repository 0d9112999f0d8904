/*
 * Static helpers, sharing no state, that move images between camera output, Bitmap, JPEG bytes,
 * Base64 text and files. toBitmap yields an upright Bitmap from a captured JPEG, and
 * compressAndDecode and scaleBitmap cut memory use or size. toBase64 and saveBitmap produce the
 * data that leaves the method, and computeQuality maps a setting to a JPEG quality.
 */
package br.com.evladex.sdk.android.selfielib;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Storage class used to store utility functions to handle image conversion and compression
 */
public class ImageUtils {

    /**
     * Decodes the JPEG data of a captured image and rotates it by the image's rotation
     */
	public static Bitmap toBitmap(androidx.camera.core.ImageProxy image) {
		// For a JPEG ImageProxy, plane 0 carries the whole compressed file, so copying remaining()
		// bytes takes everything from the current position.
		ByteBuffer buffer = image.getPlanes()[0].getBuffer();
		int size = buffer.remaining();
		byte[] bytes = new byte[size];
		buffer.get(bytes);

		// The density patch below writes offsets 13 to 17, so the bytes must begin with a JFIF
		// APP0 header and hold at least 18 bytes.
		Runtime.getRuntime().gc();
		// JFIF density: units in dpi, 300 x 300
		bytes[13] = 0x01;
		bytes[14] = 0x01;
		bytes[15] = 44;
		bytes[16] = 0x01;
		bytes[17] = 44;
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, size);

		// The matrix rotates by the frame's rotation degrees, and createBitmap applies it with
		// filtering. For example, a 90 degree turn of a 4000x3000 image gives 3000x4000.
		float rotation = image.getImageInfo().getRotationDegrees();
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		Runtime.getRuntime().gc();
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

    /**
     * Base64 string data to be sent to the server
     */
    public static String toBase64(Bitmap bitmap, int quality) {
        String base64Out = "";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        bitmap.compress(compressFormat, quality, byteArrayOutputStream);

        byte[] byteArray = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // NO_WRAP keeps the Base64 output on one line with no inserted line breaks.
        base64Out = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        return base64Out;
    }

    /**
     * Compute compression quality
     */
    public static int computeQuality(int quality) {
        // Higher input gives lower quality. An input of 50 becomes 100 - (50/5 + 5) = 85, an input
        // of 100 becomes 75, and any input of 5 or less gives 95.
        quality = 100 - (quality > 5 ? quality / 5 + 5 : 5);
        return quality;
    }

    /**
	 * Compress a given bitmap and decode it
	 */
	public static Bitmap compressAndDecode(Bitmap b) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
		b.compress(compressFormat, 75, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		try {
			byteArrayOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Bitmap bitmap = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding as RGB_565 uses two bytes per pixel instead of four and drops alpha. An
		// OutOfMemoryError or an undecodable array returns null.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		try {
			Runtime.getRuntime().gc();
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
					byteArray.length, options);
			
		} catch (OutOfMemoryError ex) {
			return null;
		}

		return bitmap;
	}

    /**
     * Save the bitmap to the device file system
     */
    public static void saveBitmap(Bitmap b, String file, String resolution, int quality) {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        Bitmap bitmap = b;
        // Only "hd" triggers scaling, to 1980 on the longer side; "low" and any other value keep
        // the original size. A write failure is printed and swallowed.
        if (!resolution.equals("low")) {
            if (resolution.equals("hd")) {
                bitmap = ImageUtils.scaleBitmap(bitmap, 1980);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(compressFormat, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy Bitmap plane
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void copyPlane(Image.Plane plane, int width,
                                  int height, byte[] output, int offset,
                                  int pixelStride) {
        ByteBuffer buffer = plane.getBuffer();
        buffer.rewind();

        // Compute the size of the current plane.
        // We assume that it has the aspect ratio as the original image.
        final int numRow = (buffer.limit() + plane.getRowStride() - 1) / plane.getRowStride();
        if (numRow == 0) {
            return;
        }
        // scaleFactor is how many image rows map to one plane row. For example, height 480 over
        // 240 rows gives 2, so only width / 2 columns are read per row.
        final int scaleFactor = height / numRow;
        final int numCol = width / scaleFactor;

        // Extract the data in the output buffer.
        int outputPos = offset;
        int rowStart = 0;
        for (int row = 0; row < numRow; row++) {
            int inputPos = rowStart;
            for (int col = 0; col < numCol; col++) {
                // Absolute get() leaves the buffer position alone. Output steps by the caller's
                // pixelStride from offset, so several planes can interleave in one array.
                output[outputPos] = buffer.get(inputPos);
                outputPos += pixelStride;
                inputPos += plane.getPixelStride();
            }
            rowStart += plane.getRowStride();
        }
    }

    /**
     * Scale a Bitmap according to a given resolution
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int res) {
        int width = res;
        float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
        float height = res * ratio;
        // The longer side becomes res and the other side keeps the aspect ratio: at res 1980,
        // 4000x3000 gives 1980x1485, while 3000x4000 gives 1485x1980.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            height = res;
            width = (int) (height / ratio);
        }
        else {
            width = res;
            height = width * ratio;
        }
        Runtime.getRuntime().gc();
        return Bitmap.createScaledBitmap(bitmap, width, (int) height, true);
    }
}
