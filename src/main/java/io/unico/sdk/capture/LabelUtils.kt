/*
 * Provides a Context extension that configures and returns the shared SessionManager instance, and
 * resolveLong, which maps an Int to a Long by invoking a static method that ReflectionCache loads
 * and caches on first use. That method's name is built byte by byte by decodeMethodName.
 */
package io.unico.sdk.capture

import android.content.Context
import android.os.Process
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassRegistry

private val nameTable = byteArrayOf()
private val nameSeed = 54

/**
 * configure runs on every call, and the object returned is always SessionManager.instance itself;
 * the SessionConfig's third argument is passed as null.
 */
fun Context.createSessionManager(
    heap: PreferenceStore,
    page: SessionSettings
): SessionManager {
    val manager =
        SessionManager.instance
    manager.configure(
        SessionConfig(this, heap, null, page)
    )
    return manager
}

// Builds a method name from the name table.
private fun decodeMethodName(first: Byte, second: Byte, seed: Int, out: Array<Any?>) {
    val table = nameTable
    // Output length is second*2+1 bytes; resolveLong passes 0 for both bytes, so a single byte is
    // written and the loop returns before reading the table.
    val size = second * 2 + 1
    var position = 3 - seed * 4
    var value = first * 2 + 99
    val bytes = ByteArray(size)
    var index: Int
    if (table == null) {
        index = 0
        value = -size + position
    } else {
        index = 0
    }
    while (true) {
        val next = index + 1
        bytes[index] = value.toByte()
        if (next == size) {
            out[0] = java.lang.String(bytes, 0).toString()
            return
        }
        position++
        val delta = table[position]
        index = next
        value = -delta + value
    }
}

fun resolveLong(value: Int): Long {
    try {
        val args = arrayOf<Any?>(value)
        val cache = ClassRegistry.methodCache
        // The class load and name lookup run only when the cache has no entry for this key; later
        // calls reuse the cached Method.
        var method = cache[-1954120275]
        if (method == null) {
            val loaded = ClassRegistry.loadClass(
                (Process.myTid() shr 22) + 412,
                ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                44 - (ViewConfiguration.getLongPressTimeout() shr 16)
            ) as Class<*>
            val first: Byte = 0
            val second = first
            val nameOut = arrayOfNulls<Any>(1)
            decodeMethodName(first, second, second.toInt(), nameOut)
            // invoke passes null as the receiver, so the resolved method has to be public, static
            // and take one Int.
            method = loaded.getMethod(nameOut[0] as String, Int::class.java)
            cache.put(-1954120275, method)
        }
        return (method as Method).invoke(null, *args) as Long
    } catch (e: Throwable) {
        // Unwraps InvocationTargetException so callers see the invoked method's own exception; a
        // throwable without a cause is rethrown unchanged.
        throw e.cause ?: e
    }
}
