package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotifierTest {
    private class RecordingListener : ListenerRegistry.Listener {
        val events = mutableListOf<Pair<String, Any?>>()

        override fun onEvent(key: String, value: Any?) {
            events += key to value
        }

        override fun get(key: String): Any? = null

        override fun publish(key: String, value: Any?) {}
    }

    private val first = RecordingListener()
    private val second = RecordingListener()
    private val registry = MapListenerRegistry(linkedMapOf("1" to first, "2" to second))

    @Test
    fun transactionIdReachesEveryListenerAndNullReachesNone() {
        val notifier = TransactionIdNotifier(registry)

        assertNull(notifier.handleTransactionId(null))
        assertTrue(first.events.isEmpty())

        assertEquals(true, notifier.handleTransactionId("tx-1"))
        val expected = listOf(EventType.TRANSACTION_ID.eventKey() to "tx-1")
        assertEquals(expected, first.events)
        assertEquals(expected, second.events)
    }

    @Test
    fun textHandlersSendTheTextUnderItsKey() {
        val text = TextDecoder()

        assertEquals(true, TextBroadcaster(registry).handle("hello"))
        assertEquals(true, TextNotifier(registry).invoke(text))

        assertEquals(listOf(EventType.TEXT.key() to "hello", EventKeys.TEXT.key() to text), second.events)
    }

    @Test(expected = ClassCastException::class)
    fun aTextNotifierRejectsAValueOfAnotherType() {
        TextNotifier(registry).invoke(42)
    }
}
