package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutcomeTest {

    @Test
    fun extensionsActOnlyOnTheMatchingBranchAndKeepTheOutcome() {
        val error = ErrorInfo("network", "offline")
        val failure: Outcome<String> = Outcome.Failure(error)
        val success: Outcome<String> = Outcome.Success("token")
        val seen = mutableListOf<Any?>()
        val record: (Any?) -> Unit = { seen += it }

        assertSame(failure, OutcomeExtensions.onFailure(OutcomeExtensions.onSuccess(failure, record), record))
        assertSame(success, OutcomeExtensions.onSuccess(OutcomeExtensions.onFailure(success, record), record))

        assertEquals(listOf<Any?>(error, "token"), seen)
        assertSame(error, OutcomeExtensions.errorOrEmpty(failure))
        assertEquals("", OutcomeExtensions.errorOrEmpty(success).type)
        assertNull(OutcomeExtensions.getOrNull(failure))
        assertEquals("token", OutcomeExtensions.getOrNull(success))
    }
}
