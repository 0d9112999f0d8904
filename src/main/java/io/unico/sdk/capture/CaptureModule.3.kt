package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry

object CaptureModule {

    private var nameTable: ByteArray? = null
    private var nameTableSeed = 0
    private var keySeed = 0L
    private var decryptCounter = 0
    private var decryptCounterBase = 0
    private var factoryCounter = 0
    private var factoryCounterBase = 0

    init {
        initNameTable()
        decryptCounter = 0
        decryptCounterBase = 1
        factoryCounter = 0
        factoryCounterBase = 1
        initKeySeed()
        val i = factoryCounterBase + 35
        factoryCounter = i % 128
    }

    private fun registerDefinitions() {
        ServiceLocator.register(CaptureService::class) {
            val i = factoryCounterBase + 29
            factoryCounter = i % 128
            if (i % 2 == 0) {
                createCaptureService()
            } else {
                createCaptureService()
                throw NullPointerException()
            }
        }
    }

    @JvmStatic
    fun module(): DependencyModule = DependencyModule { registerDefinitions() }

    private fun initKeySeed() {
        keySeed = 2591475097141518924L
    }

    private fun initNameTable() {
        nameTable = byteArrayOf()
        nameTableSeed = 10
    }

    // Resolves every dependency from the service locator; a missing one fails with NotImplementedError.
    private fun createCaptureService(): CaptureService {
        val companion = CameraTimeoutAction.Companion
        val apiClientInstance = ServiceLocator.get(CaptureApiClient::class)
        if (apiClientInstance == null) {
            val simpleName = CaptureApiClient::class.simpleName
            val key = ExpandableListView.getPackedPositionGroup(0L) + 54163
            val decrypted = arrayOfNulls<Any>(1)
            decryptString("", key, decrypted)
            throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
        }
        val apiClient = apiClientInstance as CaptureApiClient
        val sessionStoreInstance = ServiceLocator.get(CaptureSessionStore::class)
        if (sessionStoreInstance == null) {
            val simpleName = CaptureSessionStore::class.simpleName
            val key = 54163 - TextUtils.indexOf("", "", 0, 0)
            val decrypted = arrayOfNulls<Any>(1)
            decryptString("", key, decrypted)
            throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
        }
        val sessionStore = sessionStoreInstance as CaptureSessionStore
        val settingsStoreInstance = ServiceLocator.get(CaptureSettingsStore::class)
        if (settingsStoreInstance == null) {
            val simpleName = CaptureSettingsStore::class.simpleName
            val length = PointF.length(0.0f, 0.0f)
            val key = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 54163
            val decrypted = arrayOfNulls<Any>(1)
            decryptString("", key, decrypted)
            throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
        }
        val settingsStore = settingsStoreInstance as CaptureSettingsStore
        val timeoutAction = CameraTimeoutAction(apiClient, sessionStore, settingsStore)
        val dispatcherInstance = ServiceLocator.get(CaptureEventDispatcher::class)
        if (dispatcherInstance == null) {
            val simpleName = CaptureEventDispatcher::class.simpleName
            val key = 54163 - (ViewConfiguration.getPressedStateDuration() shr 16)
            val decrypted = arrayOfNulls<Any>(1)
            decryptString("", key, decrypted)
            throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
        }
        val dispatcher = dispatcherInstance as CaptureEventDispatcher
        val repository = CaptureRepository(timeoutAction, dispatcher)
        return CaptureService(repository)
    }

    // Decodes an encoded string with cipher methods looked up reflectively and cached.
    private fun decryptString(encrypted: String?, key: Int, out: Array<Any?>) {
        try {
            val source: Any? = if (encrypted == null) {
                encrypted
            } else {
                val i = decryptCounterBase + 121
                decryptCounter = i % 128
                encrypted.toCharArray()
            }
            val chars = source as CharArray
            val state = CipherState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val i = decryptCounterBase + 5
                decryptCounter = i % 128
                val c = chars[index]
                if (i % 2 != 0) {
                    val cache = ReflectionRegistry.methodCache
                    var transform = cache[-36932451]
                    if (transform == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionRegistry.loadClass(
                            2065 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                            (TextUtils.getOffsetBefore("", 0) + 12642).toChar(),
                            91 - Process.getGidForName("")
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0.toShort(), (0 + 1).toByte(), name)
                        transform = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-36932451] = transform
                    }
                    val longValue = (transform as Method).invoke(null, c.code, state, state) as Long
                    values[index] = longValue - (keySeed or 0x825e8db4d170438cuL.toLong())
                    var advance = cache[-682507279]
                    if (advance == null) {
                        val type = ReflectionRegistry.loadClass(
                            Color.argb(0, 0, 0, 0) + 1033,
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 35043).toChar(),
                            60 - (KeyEvent.getMaxKeyCode() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0.toShort(), 0.toByte(), name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-682507279] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } else {
                    val cache = ReflectionRegistry.methodCache
                    var transform = cache[-36932451]
                    if (transform == null) {
                        val type = ReflectionRegistry.loadClass(
                            2064 - Color.argb(0, 0, 0, 0),
                            (TextUtils.indexOf("", "", 0, 0) + 12642).toChar(),
                            TextUtils.indexOf("", "", 0) + 92
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0.toShort(), (0 + 1).toByte(), name)
                        transform = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-36932451] = transform
                    }
                    val longValue = (transform as Method).invoke(null, c.code, state, state) as Long
                    values[index] = longValue xor (keySeed xor 0x825e8db4d170438cuL.toLong())
                    var advance = cache[-682507279]
                    if (advance == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val type = ReflectionRegistry.loadClass(
                            1033 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                            (Process.getGidForName("") + 35044).toChar(),
                            59 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0.toShort(), 0.toByte(), name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-682507279] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                result[index] = values[index].toInt().toChar()
                val cache = ReflectionRegistry.methodCache
                var advance = cache[-682507279]
                if (advance == null) {
                    val type = ReflectionRegistry.loadClass(
                        1033 - Color.alpha(0),
                        ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 35043).toChar(),
                        60 - View.getDefaultSize(0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0.toShort(), 0.toByte(), name)
                    advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-682507279] = advance
                }
                (advance as Method).invoke(null, state, state)
                val i = decryptCounterBase + 27
                decryptCounter = i % 128
            }
            out[0] = String(result)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Builds a method name from the name table.
    private fun decodeName(halfLength: Int, offset: Short, start: Byte, out: Array<Any?>) {
        val table = nameTable
        val length = halfLength * 2 + 1
        var value = start + 114
        var position = 4 - offset * 4
        val bytes = ByteArray(length)
        var index: Int
        if (table == null) {
            value = position + -length
            index = 0
            position++
        } else {
            index = 0
        }
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            if (next == length) {
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            value += -table!![position]
            index = next
            position++
        }
    }
}
