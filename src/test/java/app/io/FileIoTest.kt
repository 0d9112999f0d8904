package app.io

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileIoTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun savedPngReplacesTheFileAndReadsBack() {
        val file = folder.newFile("shot.png").apply { writeText("old content that is longer than a tiny png".repeat(50)) }
        val bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }

        bitmap.saveBitmap(file, 1, 100)

        val read = BitmapFactory.decodeFile(file.path)
        assertEquals(3, read.width)
        assertEquals(Color.BLUE, read.getPixel(1, 1))
    }
}
