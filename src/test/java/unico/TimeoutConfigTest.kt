package unico

import org.junit.Assert.assertEquals
import org.junit.Test
import ve.ApiCall

class TimeoutConfigTest {
    @Test
    fun sessionTimeoutComesFromTheCallOrDefaults() {
        assertEquals(12.0, TimeoutConfig(ApiCall(mapOf("set_timeout_session" to 12.0))).getSessionTimeout(), 0.0)
        assertEquals(40.5, TimeoutConfig(ApiCall(emptyMap())).getSessionTimeout(), 0.0)
    }
}
