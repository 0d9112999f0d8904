package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult
import org.junit.Assert.assertEquals
import org.junit.Test

class FaceScanDataMapperTest {
    @Test
    fun keepsTheFirstAuditTrailOfEachKindAndEmptyWhenThereIsNone() {
        val result = FaceTecSessionResult(arrayOf("trail-1", "trail-2"), "scan", emptyArray())

        assertEquals(FaceScanData("trail-1", "scan", ""), mapSessionResult(result))
    }
}
