package io.unico.liveness.sdk.network

import io.unico.internal.ConnectionType
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.OzException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class OzForensicsServiceTest {
    private class Recorder : StatusListener<String> {
        var token: String? = null
        var error: OzException? = null
        override fun onSuccess(response: String) { token = response }
        override fun onError(error: OzException) { this.error = error }
    }

    private val service = OzForensicsService(OzConfig(), CoroutineScope(Dispatchers.Unconfined))

    @Test
    fun aTokenConnectionLogsInAndDroppingItLogsOut() {
        val listener = Recorder()
        service.setConnectionAsync(OzConnection.fromServiceToken("http://127.0.0.1:1", "t1"), ConnectionType.API, listener)
        assertEquals("t1", listener.token)
        assertTrue(service.isLoggedIn())
        service.setConnectionAsync(null, ConnectionType.API, Recorder())
        assertFalse(service.isLoggedIn())
    }

    @Test
    fun authNeedsAnApiConnection() {
        assertThrows(OzException::class.java) { service.auth("user", "pass", null) }
        assertFalse(service.isLoggedIn())
    }
}
