package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListenerDispatchTest {
    private class StoringListener(pending: MutableList<PendingEntry?>? = null) : ListenerRegistry.Listener {
        val values = mutableMapOf<String, Any?>().apply { if (pending != null) put(Key.PENDING.value, pending) }

        override fun onEvent(key: String, value: Any?) {}

        override fun get(key: String): Any? = values[key]

        override fun publish(key: String, value: Any?) {
            values[key] = value
        }
    }

    @Test
    fun eachListenerGetsTheEntryOnceInItsOwnList() {
        val earlier = PendingEntry()
        val first = StoringListener()
        val second = StoringListener(mutableListOf(earlier))
        val third = StoringListener()
        val collector = EntryCollector(MapListenerRegistry(linkedMapOf("1" to first, "2" to second, "3" to third)))

        assertNull(collector.dispatch(null))
        assertTrue(first.values.isEmpty())

        val entry = PendingEntry()
        assertEquals(true, collector.dispatch(entry))
        assertEquals(listOf(entry), first.values[Key.PENDING.value])
        assertEquals(listOf(earlier, entry), second.values[Key.PENDING.value])
        assertEquals(listOf(entry), third.values[Key.PENDING.value])
    }

    @Test
    fun registeredObserversReceiveEachMessage() {
        val registry = ObserverRegistry()
        val received = mutableListOf<Pair<String, String>>()
        ObserverRegistrar(registry).handle(object : EventObserver {
            override fun onMessage(key: String, message: String) {
                received += key to message
            }

            override fun onState(key: String, state: EventState) {}
        })
        val broadcaster = MessageBroadcaster(registry)

        assertNull(broadcaster.handle(null))
        assertEquals(true, broadcaster.handle("ready"))
        assertEquals(listOf(EventType.MESSAGE_RECEIVED.key() to "ready"), received)
    }
}
