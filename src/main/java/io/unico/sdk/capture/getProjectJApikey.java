/*
 * Converts a three-plane YUV android.media.Image into an ARGB_8888 Bitmap. toBitmap has
 * copyYuvPlanes pack the pixels inside the image's crop rectangle into a single NV21 byte array.
 * It then passes that array to a RenderScript YUV-to-RGB intrinsic, which writes into an
 * allocation backed by the bitmap. The RenderScript context, the script and both allocations are
 * created on each call and destroyed before it returns, so nothing is kept between calls.
 */
package io.unico.sdk.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.ByteBuffer;

public final class getProjectJApikey {
    public static Bitmap toBitmap(Image image, Context context) {
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        // Crop area equals the number of Y bytes; YUV_420_888 counts 12 bits per pixel, so a
        // 640x480 crop needs 307200 * 12 / 8 = 460800 bytes, with the last 153600 for chroma.
        int yuvSize = image.getCropRect().width() * image.getCropRect().height();
        // A heap buffer: only its array() is used, which a direct buffer need not have.
        ByteBuffer yuvBytes = ByteBuffer.allocate(
                yuvSize * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8);
        yuvBytes.rewind();
        copyYuvPlanes(image, yuvBytes.array(),yuvSize);

        RenderScript rs = RenderScript.create(context);

        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic =
                ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));

        Type.Builder yuvType = new Type.Builder(rs, Element.YUV(rs));
        // NV21 matches the V-then-U interleaving that copyYuvPlanes writes.
        yuvType.setYuvFormat(android.graphics.ImageFormat.NV21);

        Allocation in = Allocation.createSized(rs, yuvType.create().getElement(),
                yuvBytes.array().length);
        Allocation out = Allocation.createFromBitmap(rs, bitmap);

        in.copyFrom(yuvBytes.array());
        yuvToRgbIntrinsic.setInput(in);
        yuvToRgbIntrinsic.forEach(out);
        // Copies the converted pixels back from the allocation into the bitmap that is returned.
        out.copyTo(bitmap);
        in.destroy();
        out.destroy();
        yuvToRgbIntrinsic.destroy();
        rs.destroy();

        return bitmap;
    }

    // Packs the Y, U and V planes of the crop area into NV21 order: Y first, then interleaved V/U.
    private static void copyYuvPlanes(Image image, byte[] output, int outputSize) {
        Rect crop = image.getCropRect();
        Image.Plane[] planes = image.getPlanes();
        for (int i = 0; i < planes.length; ++i) {
            int outputStride = 0;
            int outputOffset = 0;

            switch (i) {
                case 0:
                    outputStride = 1;
                    outputOffset = 0;
                    break;
                case 1:
                    outputStride = 2;
                    // Plane 1 fills odd offsets after the Y block and plane 2 fills even ones, so
                    // each chroma pair lands as V then U.
                    outputOffset = outputSize + 1;
                    break;
                case 2:
                    outputStride = 2;
                    outputOffset = outputSize;
                    break;
            }

            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();

            // Chroma planes are subsampled by 2 in both directions, so the crop is halved:
            // (0,0,640,480) becomes (0,0,320,240).
            Rect cropRect = (i == 0) ? crop : new Rect(crop.left / 2, crop.top / 2, crop.right / 2, crop.bottom / 2);
            int planeWidth = cropRect.width();
            int planeHeight = cropRect.height();

            byte[] rowBuffer = new byte[planes[i].getRowStride()];
            final int rowLength;
            // When both source and output are packed, each row is copied in one bulk get.
            if (pixelStride == 1 && outputStride == 1) {
                rowLength = planeWidth;
            } else {
                // The read stops at the last needed sample instead of a full stride, so the final
                // row cannot run past the buffer's end; width 320 with pixel stride 2 reads 639
                // bytes.
                rowLength = (planeWidth - 1) * pixelStride + 1;
            }

            for (int row = 0; row < planeHeight; row++) {
                // Moves to the crop's left edge on this row; the row offset uses rowStride and the
                // column offset uses pixelStride.
                buffer.position((row + cropRect.top) * rowStride + cropRect.left * pixelStride);
                if (pixelStride == 1 && outputStride == 1) {
                    buffer.get(output, outputOffset, rowLength);
                    outputOffset += rowLength;
                } else {
                    buffer.get(rowBuffer, 0, rowLength);
                    for (int col = 0; col < planeWidth; col++) {
                        output[outputOffset] = rowBuffer[col * pixelStride];
                        outputOffset += outputStride;
                    }
                }
            }
        }
    }
}
