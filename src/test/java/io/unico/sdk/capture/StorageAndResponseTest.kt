package io.unico.sdk.capture

import android.content.Context
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageAndResponseTest {

    @Test
    fun systemSettingsReaderGivesTheStoredValueOrNull() {
        val context = RuntimeEnvironment.getApplication()
        Settings.System.putInt(context.contentResolver, "screen_off_timeout", 30000)
        val reader = SystemSettingsReader(context)

        assertEquals(30000, reader.readInt("screen_off_timeout"))
        assertNull(reader.readInt("no_such_setting"))
    }

    @Test
    fun stringNotifierTellsEveryListenerAndRefusesOtherValues() {
        val received = mutableListOf<Pair<String, Any?>>()
        val listener = object : ListenerRegistry.Listener {
            override fun onEvent(key: String, value: Any?) {
                received += key to value
            }

            override fun get(key: String): Any? = null

            override fun publish(key: String, value: Any?) {}
        }
        val notifier = StringNotifier(object : ListenerRegistry {
            override fun listeners() = listOf(listener, listener)
        })

        assertNull(notifier.invoke(null))
        assertTrue(received.isEmpty())

        val text = StringDecoder()
        assertEquals(true, notifier.invoke(text))
        assertEquals(listOf(EventKeys.STRING.key() to text, EventKeys.STRING.key() to text), received)

        try {
            notifier.invoke("not a decoder")
            throw AssertionError("a value of another type was accepted")
        } catch (expected: ClassCastException) {
        }
    }

    @Test
    fun serviceResponseReadsTheServerFieldNames() {
        val json = """{"body":{"keyBody":"k1"},"dateTime":"2026-01-02","success":true}"""
        val response = Gson().fromJson(json, ServiceResponse::class.java)

        assertEquals("k1", response.body?.keyBody)
        assertEquals("2026-01-02", response.dateTime)
        assertEquals(true, response.success)
    }

    @Test
    fun infoMessagesForTheLocaleGoToTheSender() = runBlocking {
        val sent = mutableListOf<List<String>>()
        val answer = RequestResult.Success(InfoMessagesResponse())
        val useCase = SendInfoMessagesUseCase(
            { messages -> sent += messages; answer },
            { code -> listOf("hello-$code") }
        )

        assertSame(answer, useCase("pt-BR"))
        assertEquals(listOf(listOf("hello-pt-BR")), sent)
    }

    @Test
    fun clearingOneKeyKeepsTheOtherStoredValues() {
        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("storage-test", Context.MODE_PRIVATE)
        val storage = SharedPreferencesStorage(preferences)
        storage.save(StorageEntry("a", "1"))
        storage.save(StorageEntry("b", "2"))

        storage.clear("a")

        assertNull(storage.load("a"))
        assertEquals("2", preferences.getString("b", null))
    }
}
