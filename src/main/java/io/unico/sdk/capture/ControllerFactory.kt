/*
 * Builds a CaptureController on demand. invoke passes the work to createController, which resolves
 * a listener, a preparer and an environment from ServiceLocator and wraps them, together with a
 * new start handler, in a CaptureControllerDelegate. When a dependency is missing,
 * invokeReflective produces a suffix for the error message by running characters through
 * CharCipher and through two methods found by reflection and kept in ReflectionCache. The init
 * blocks set the table and the key before any call, and every decode reads that key.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache as RuntimeClasses

/**
 * Implements a zero-argument function, so the object itself can be passed wherever a () ->
 * CaptureController factory is expected.
 */
internal object ControllerFactory :
    Function0<CaptureController> {

    /**
     * Holds the byte deltas that buildString reads. initTables sets it to an empty array, so it is
     * non-null and buildString skips its null-table adjustment.
     */
    private var sTable: ByteArray? = null
    private var tableSize: Int = 0

    /**
     * Base key for invokeReflective, which xors it with a constant before CharCipher.decode and
     * also passes it unchanged to the per-character reflected method.
     */
    private var keyValue: Long = 0L

    /**
     * Runs initTables when the object is first touched, before any factory call.
     */
    init {
        initTables()
    }


    /**
     * Each counter is updated as (x + constant) % 128, so it stays in 0..127 for non-negative x.
     */
    private var readIndex: Int = 0
    private var writeIndex: Int = 1
    private var stateA: Int = 0
    private var stateB: Int = 1


    /**
     * Runs after keyValue's own initializer, so the value set by initKey is the one that remains.
     * The counters restart from 0 and 1.
     */
    init {
        readIndex = 0
        writeIndex = 1
        stateA = 0
        stateB = 1
        initKey()
        val next = stateB + 87
        stateA = next % 128
    }



    override fun invoke(): CaptureController {
        val step = stateB + 49
        stateA = step % 128
        // The counter updates around this call do not change the controller it builds.
        val controller = createController()
        val next = stateA + 105
        stateB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return controller
    }

    fun createController(): CaptureController {
        // The start handler is created before any lookup, so a new CaptureStarter is built even
        // when a dependency turns out to be missing.
        val startHandler = CaptureStartHandler(CaptureStarter())
        // Dependencies resolve in a fixed order: listener, then preparer, then environment. The
        // first null result from ServiceLocator ends the chain in its ?: run branch, and later
        // dependencies are not resolved. Each as cast throws ClassCastException if a registration
        // has the wrong type.
        return ServiceLocator.resolve(CaptureListener::class)?.let { resolvedListener ->
            val listener = resolvedListener as CaptureListener
            ServiceLocator.resolve(CapturePreparer::class)?.let { resolvedPreparer ->
                val preparer = resolvedPreparer as CapturePreparer
                ServiceLocator.resolve(CaptureEnvironment::class)?.let { resolvedEnvironment ->
                    val environment = resolvedEnvironment as CaptureEnvironment
                    // Reached only when all three dependencies resolved. The delegate receives the
                    // handler and the dependencies in this order.
                    CaptureController(
                        CaptureControllerDelegate(
                            startHandler,
                            listener,
                            preparer,
                            environment,
                        )
                    )
                } ?: run {
                    // Missing environment: the message is the interface's simple name followed by
                    // the suffix that invokeReflective writes into os[0], seeded from a platform
                    // call. intern() makes equal suffixes share one String instance.
                    val simpleName = CaptureEnvironment::class.simpleName
                    val seed = 1 - (ViewConfiguration.getScrollBarSize() shr 8)
                    val os = arrayOfNulls<Any>(1)
                    invokeReflective("", seed, os)
                    throw NotImplementedError(simpleName + (os[0] as String).intern())
                }
            } ?: run {
                // Missing preparer: same message scheme, with the seed taken from a different
                // platform call.
                val simpleName = CapturePreparer::class.simpleName
                val seed = -ExpandableListView.getPackedPositionChild(0L)
                val os = arrayOfNulls<Any>(1)
                invokeReflective("", seed, os)
                throw NotImplementedError(simpleName + (os[0] as String).intern())
            }
        } ?: run {
            // Missing listener: the packed position is reduced to its sign (-1, 0 or 1) and 1 is
            // added to form the seed.
            val simpleName = CaptureListener::class.simpleName
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val seed = (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 1
            val os = arrayOfNulls<Any>(1)
            invokeReflective("", seed, os)
            throw NotImplementedError(simpleName + (os[0] as String).intern())
        }
    }

    @JvmStatic
    fun initTables() {
        sTable = ByteArray(0)
        tableSize = 2 + 36 + 162
    }

    @JvmStatic
    fun initKey() {
        keyValue = -3525818405349695078L
    }

    // Builds a reflective method name from the byte table.
    @JvmStatic
    private fun buildString(offset: Short, count: Short, base: Int, os: Array<Any?>) {
        // Produces count * 2 + 1 bytes. The first byte is 106 - base * 2, and each later byte adds
        // the table byte at the next position to the running value. With count 0, as in
        // invokeReflective, size is 1 and last is 0, so byte 106 is written and the loop returns
        // before reading the table.
        var position = 3 - offset * 4
        val size = count * 2 + 1
        val table = sTable
        var value = 106 - base * 2
        val result = ByteArray(size)
        val last = size - 1
        var index = 0
        if (table == null) {
            value = position + value
        }
        while (true) {
            position++
            result[index] = value.toByte()
            if (index == last) {
                os[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            index++
            value = table!![position] + value
        }
    }

    /**
     * Memoises a reflected Method under a fixed int key in the shared ReflectionCache map and runs
     * lookup only on a miss. Keys must stay distinct across every user of that map.
     */
    private fun cachedMethod(key: Int, lookup: () -> Method): Method {
        val cache = RuntimeClasses.methodCache
        var method = cache[key]
        if (method == null) {
            method = lookup()
            cache[key] = method
        }
        return method as Method
    }

    // Decodes an obfuscated string and stores it in os[0].
    @JvmStatic
    private fun invokeReflective(s: String, seed: Int, os: Array<Any?>) {
        try {
            val step = writeIndex + 85
            readIndex = step % 128
            val chars = s.toCharArray()
            val cipher = CharCipher()
            // CharCipher.decode is the only place the seed is used. The key is keyValue xor a
            // constant, and the first four decoded chars act as a repeating mask that is dropped
            // from the result.
            val decrypted = CharCipher.decode(keyValue xor 0x9e339bfded3e5b77UL.toLong(), chars, seed)
            cipher.index = 4
            // Only the second reflected call in the body can change cipher.index, so the loop ends
            // only if that call advances it.
            while (cipher.index < decrypted.size) {
                val index = cipher.index
                val next = writeIndex + 77
                readIndex = next % 128
                val target = index - 4
                cipher.offset = target
                // Each char from index 4 onward is xored with the mask char at index % 4 (for
                // example, index 6 with index 2). It is then passed, with its offset index - 4 and
                // the raw key, to the first reflected method, whose Char result replaces it.
                val xor = (decrypted[index].code xor decrypted[index % 4].code).toLong()
                val targetLong = target.toLong()
                val keyValueLong = keyValue
                val xored = cachedMethod(1091062713) {
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    // The class id and its other arguments come from platform calls. The method
                    // name is the one-byte string from buildString(0, 0, 0), and the method takes
                    // three long parameters.
                    val cls = RuntimeClasses.loadClass(
                        (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 3161,
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                        36 - TextUtils.indexOf("", '0')
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    buildString(0, 0, 0, names)
                    val longType = Long::class.javaPrimitiveType
                    cls.getMethod(names[0] as String, longType, longType, longType)
                }.invoke(null, xor, targetLong, keyValueLong) as Char
                decrypted[index] = xored
                cachedMethod(27327316) {
                    val classId = TextUtils.indexOf("", '0') + 3355
                    val mark = KeyEvent.keyCodeFromString("").toChar()
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    (RuntimeClasses.loadClass(
                        classId,
                        mark,
                        (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 54
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }.invoke(null, cipher, cipher)
            }
            // Skips the four mask chars.
            os[0] = String(decrypted, 4, decrypted.size - 4)
        } catch (e: Throwable) {
            // Reflective invoke wraps failures in InvocationTargetException, so the underlying
            // cause is rethrown when there is one.
            throw e.cause ?: e
        }
    }
}
