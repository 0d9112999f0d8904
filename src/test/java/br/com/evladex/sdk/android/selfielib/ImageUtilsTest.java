package br.com.evladex.sdk.android.selfielib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void jpegQualityFallsAsTheCompressionSettingRises() {
        assertEquals(95, ImageUtils.computeQuality(5));
        assertEquals(85, ImageUtils.computeQuality(50));
        assertEquals(75, ImageUtils.computeQuality(100));
    }

    @Test
    public void scalingGivesTheLongerSideTheResolution() {
        Bitmap landscape = ImageUtils.scaleBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 200);
        assertEquals(200, landscape.getWidth());
        assertEquals(150, landscape.getHeight());
        Bitmap portrait = ImageUtils.scaleBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 200);
        assertEquals(150, portrait.getWidth());
        assertEquals(200, portrait.getHeight());
    }
}
