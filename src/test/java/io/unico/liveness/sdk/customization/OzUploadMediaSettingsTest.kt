package io.unico.liveness.sdk.customization

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class OzUploadMediaSettingsTest {
    @Test
    fun uploadSettingsAllowOneToFiveAttemptsAndNoNegativeTimeout() {
        assertEquals(5, OzUploadMediaSettings(5, 0L).attemptsCount)
        assertThrows(IllegalArgumentException::class.java) { OzUploadMediaSettings(0, 10L) }
        assertThrows(IllegalArgumentException::class.java) { OzUploadMediaSettings(6, 10L) }
        assertThrows(IllegalArgumentException::class.java) { OzUploadMediaSettings(3, -1L) }
    }
}
