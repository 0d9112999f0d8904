/*
 * Holds a capture session's collaborators and registers its capture dependencies with
 * ServiceLocator. The full constructor stores thirteen collaborators and starts the lifecycle,
 * while each single-argument constructor sets only the scope text, the enabled flag or a data
 * source. fetch prefers the data source and otherwise asks bioManager for the bio workflow result.
 * inject registers factories so that CaptureInteractor and CaptureUseCase are built on demand from
 * the CaptureRepository registered under the same text, which means text must be set before inject
 * runs. When that repository is missing, and in toString, messages are assembled by private
 * routines that load helper methods reflectively and cache them in ReflectionCache.methodCache
 * under fixed int keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as RuntimeLoader
import io.unico.sdk.capture.CaptureErrorMapper as ErrorMapper
import android.graphics.ImageFormat
import android.view.MotionEvent

/**
 * The primary constructor assigns nothing, so which fields hold values depends on which secondary
 * constructor built the session. getResult comes from ResultProvider and inject comes from
 * InjectionModule.
 */
class CaptureSession constructor() : ResultProvider, InjectionModule {
    /**
     * These lateinit fields are assigned only by the full constructor, or by the text constructor
     * in the case of text. Reading one that the chosen constructor skipped throws
     * UninitializedPropertyAccessException. For example, getResult on a session built from a
     * String alone fails when it reads bioManager.
     */
    private lateinit var sessionConfig: SessionConfig
    private lateinit var cameraSettings: CameraSettings
    private lateinit var cameraProvider: CameraProvider
    private lateinit var frameAnalyzer: FrameAnalyzer
    private lateinit var faceDetector: FaceDetector
    private lateinit var imageEncoder: ImageEncoder
    private lateinit var captureTimer: CaptureTimer
    private lateinit var permissionChecker: PermissionChecker
    private lateinit var deviceInfo: DeviceInfo
    private lateinit var errorMapper: ErrorMapper
    private lateinit var eventTracker: EventTracker
    private lateinit var resultParser: ResultParser
    private lateinit var bioManager: BioManager
    /**
     * Scope key for every ServiceLocator.registerScoped call in inject and for both factories'
     * getScoped lookups. A session built without text cannot run inject.
     */
    private lateinit var text: String
    /**
     * The only field that equals, hashCode and toString read. The other state never affects them.
     */
    private var enabled: Boolean = false
    /**
     * When this is null, fetch falls back to getResult.
     */
    private var dataSource: CaptureSessionDataSource? = null

    /**
     * Assigns all thirteen collaborator fields but leaves text unset. A session built this way can
     * answer getResult but cannot run inject.
     */
    constructor(sessionConfig: SessionConfig, cameraSettings: CameraSettings, cameraProvider: CameraProvider, frameAnalyzer: FrameAnalyzer, faceDetector: FaceDetector, imageEncoder: ImageEncoder, captureTimer: CaptureTimer, permissionChecker: PermissionChecker, deviceInfo: DeviceInfo, errorMapper: ErrorMapper, eventTracker: EventTracker, resultParser: ResultParser, bioManager: BioManager, lifecycle: SessionLifecycle) : this() {
        this.sessionConfig = sessionConfig
        this.cameraSettings = cameraSettings
        this.cameraProvider = cameraProvider
        this.frameAnalyzer = frameAnalyzer
        this.faceDetector = faceDetector
        this.imageEncoder = imageEncoder
        this.captureTimer = captureTimer
        this.permissionChecker = permissionChecker
        this.deviceInfo = deviceInfo
        this.errorMapper = errorMapper
        this.eventTracker = eventTracker
        this.resultParser = resultParser
        this.bioManager = bioManager

        // The lifecycle object goes to the registry and is not kept on the session.
        SessionLifecycleRegistry.start(lifecycle)
    }

    /**
     * Sets only the scope used by inject. Every collaborator stays unassigned.
     */
    constructor(text: String) : this() {
        this.text = text
    }

    // The session that CaptureSessionFactory builds, scoped by its token API URL; it uses no other part.
    constructor(environment: SessionEnvironment, settings: SessionSettings, insets: SessionInsets, tokenApiURL: String, context: CaptureContext?,
                id: String?, token: Any, faceInference: FaceInferenceMode, services: SessionServices) : this(tokenApiURL)

    /**
     * Sets only the flag that equality and toString compare.
     */
    constructor(enabled: Boolean) : this() {
        this.enabled = enabled
    }

    /**
     * Sets only the data source, so fetch succeeds only while dataSource is non-null. With a null
     * source, getResult would read the unassigned bioManager.
     */
    constructor(dataSource: CaptureSessionDataSource) : this() {
        this.dataSource = dataSource
    }

    /** The result from the data source that the session was made with, else the bio workflow's. */
    suspend fun fetch(): String = dataSource?.fetch() ?: getResult()

    /**
     * Reads bioManager, which only the full constructor assigns.
     */
    override suspend fun getResult(): String = bioManager.fetchEntireBioWorkFlowResult()

    /** The capture controller that the service locator hands out. */
    fun controller(): CaptureController = ServiceLocator.resolve(CaptureController::class) as CaptureController

    // Registers the capture dependencies, scoped by this session's text where needed.
    override fun inject() {
        // The factory keeps a reference to this session and reads session.text each time it is
        // invoked. A later change to text would therefore alter the scope it looks in.
        ServiceLocator.registerScoped(text, CaptureInteractor::class, CaptureInteractorFactory(this))
        ServiceLocator.registerScoped(text, CaptureUseCase::class, CaptureUseCaseFactory(this))
        // The repository goes under the same text scope that both factories pass to getScoped,
        // which is how they find it.
        ServiceLocator.registerScoped(text, CaptureRepository::class, FocusableFactory)
        // These two data sources go into the unscoped registry, so they do not depend on text.
        ServiceLocator.register(CaptureLocalDataSource::class, VisibilityFactory)
        ServiceLocator.register(CaptureRemoteDataSource::class, HapticFeedbackFactory)
    }

    /**
     * A function object that ServiceLocator invokes to build a CaptureInteractor. It holds the
     * session only to read its text.
     */
    private class CaptureInteractorFactory(private val session: CaptureSession) : () -> CaptureInteractor {

        /**
         * Updates the companion counters around create and returns create's result unchanged.
         */
        override fun invoke(): CaptureInteractor {
            // The counters stay in 0..127 because of the % 128. They never change what invoke
            // returns.
            val i = invokeCounter + 19
            invokeParity = i % 128
            val interactor = create()
            val i2 = invokeParity + 109
            invokeCounter = i2 % 128
            return interactor
        }

        /**
         * Looks the repository up in the session's scope and wraps it. On a miss it throws
         * NotImplementedError, whose message is the repository's simple name followed by the
         * output of decode.
         */
        fun create(): CaptureInteractor {
            val repository = ServiceLocator.getScoped(CaptureRepository::class, session.text) as CaptureRepository?
            if (repository != null) {
                return CaptureInteractor(repository)
            }
            val simpleName = CaptureRepository::class.simpleName
            // The length that decode passes to String(result, 0, length), which keeps only that
            // many leading chars of the decoded buffer.
            val length = 28 - TextUtils.getOffsetBefore("", 0)
            val out = arrayOfNulls<Any>(1)
            decode("", length, out)
            // intern makes equal decoded suffixes share one String instance.
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }

        companion object {
            /**
             * Companion state is shared by every CaptureInteractorFactory instance. decode and
             * invoke read and overwrite the counters on each call.
             */
            private var decodeTable: ByteArray? = null
            private var decodeKey = 0
            private var decodeCounter = 0
            private var decodeParity = 1
            private var invokeCounter = 0
            private var invokeParity = 1
            private val key0 = '\u4d6c'
            private val key1 = '\u7694'
            private val key2 = '\uace9'
            private val key3 = '\u5036'

            // 0xe78a2d4df26233dc as a signed long
            private val KEY_MASK = 0xe78a2d4df26233dcuL.toLong()

            /**
             * Runs once, when the companion is first used, so decodeTable is non-null before
             * decodeName reads it.
             */
            init {
                initTable()
            }

            // Decodes an obfuscated message block by block through reflectively loaded helpers.
            private fun decode(encoded: String?, length: Int, out: Array<Any?>) {
                // Works on the input two chars at a time. Each pair runs through 16 rounds in
                // which each half is replaced by a reflected helper's output, computed from the
                // other half, a running sum and a key char. The pair is then written back at
                // cursor.index, and a second helper moves the cursor before the next pair.
                val chars: CharArray?
                if (encoded != null) {
                    val first = decodeCounter + 119
                    decodeParity = first % 128
                    chars = encoded.toCharArray()
                    val second = decodeParity + 19
                    decodeCounter = second % 128
                } else {
                    chars = null
                }
                // A null encoded string stops here with NullPointerException, because chars was
                // left null.
                val source = chars!!
                // Used only for its index field. The loop below never raises index itself, so it
                // ends only because the helper cached under 556649694 advances the cursor after
                // each pair.
                val cursor = AutoFitTextureView()
                val result = CharArray(source.size)
                cursor.index = 0
                val block = CharArray(2)
                while (true) {
                    var index = cursor.index
                    // Ends once the cursor passes the last source char. The decoded text is
                    // returned through out[0], the same single-slot convention that decodeName
                    // uses.
                    if (index >= source.size) {
                        val decoded = String(result, 0, length)
                        val step = decodeCounter + 55
                        decodeParity = step % 128
                        out[0] = decoded
                        return
                    }
                    // Each block reads the chars at index and index + 1, so the input is consumed
                    // in pairs.
                    block[0] = source[index]
                    index++
                    block[1] = source[index]
                    // sum starts at 58224 and drops by 40503 after each of the 16 rounds. It ends
                    // at 58224 - 16 × 40503 = -589824, which stays inside Int range.
                    var sum = 58224
                    var round = 0
                    while (round < 16) {
                        val c = block[1]
                        val c1 = block[0]
                        // Combines the first half with the running sum, XORed against the first
                        // half shifted left by 4 plus a key char. That key char is key2 XORed with
                        // KEY_MASK, narrowed to Int and then to Char.
                        val i3 = (c1.code + sum) xor
                                ((c1.code shl 4) + (key2.code.toLong() xor KEY_MASK).toInt().toChar().code)
                        val i4 = c1.code ushr 5
                        val charValue = try {
                            val methodCache = RuntimeLoader.methodCache
                            // Both halves of a round look up key 168141071, so the class and
                            // method loaded first serve both. The differing loadClass arguments
                            // matter only on that first miss.
                            var method = methodCache[168141071]
                            if (method == null) {
                                val loaded = RuntimeLoader.loadClass(
                                    2626 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    (Process.myPid() shr 22).toChar(),
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 44
                                ) as Class<*>
                                val seed: Byte = -1
                                val size = (seed + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), size, size.toShort(), name)
                                val intType = Int::class.javaPrimitiveType
                                // Finds a static method with four int parameters, named by
                                // decodeName, on the loaded class.
                                method = loaded.getMethod(name[0] as String, intType, intType, intType, intType)
                                methodCache[168141071] = method
                            }
                            (method as Method).invoke(null, c.code, i3, i4, key3.code) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps the helper's own exception in
                            // InvocationTargetException, so its cause is rethrown. Lookup failures
                            // have no cause and are rethrown as they are.
                            throw e.cause ?: e
                        }
                        // The second half is replaced before the first is recomputed, so the first
                        // half's update in this round already uses the new second half.
                        block[1] = charValue
                        val c2 = block[0]
                        val i5 = (charValue.code + sum) xor
                                ((charValue.code shl 4) + (key0.code.toLong() xor KEY_MASK).toInt().toChar().code)
                        val i6 = charValue.code ushr 5
                        val charValue1 = try {
                            val methodCache = RuntimeLoader.methodCache
                            var method = methodCache[168141071]
                            if (method == null) {
                                val loaded = RuntimeLoader.loadClass(
                                    2626 - Color.green(0),
                                    View.combineMeasuredStates(0, 0).toChar(),
                                    44 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                ) as Class<*>
                                val seed: Byte = -1
                                val size = (seed + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), size, size.toShort(), name)
                                val intType = Int::class.javaPrimitiveType
                                method = loaded.getMethod(name[0] as String, intType, intType, intType, intType)
                                methodCache[168141071] = method
                            }
                            (method as Method).invoke(null, c2.code, i5, i6, key1.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        block[0] = charValue1
                        sum -= 40503
                        round++
                    }
                    // Writes the finished pair back at the positions it was read from, before the
                    // cursor moves.
                    val position = cursor.index
                    result[position] = block[0]
                    result[position + 1] = block[1]
                    try {
                        val methodCache = RuntimeLoader.methodCache
                        // The cursor-advancing helper takes the cursor as both arguments and is
                        // cached separately, under 556649694.
                        var method = methodCache[556649694]
                        if (method == null) {
                            val i3 = 544 - Process.getGidForName("")
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val loaded = RuntimeLoader.loadClass(
                                i3,
                                (-1 - packedPosition.compareTo(0L)).toChar(),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 53
                            ) as Class<*>
                            val seed: Byte = -1
                            val size = (seed + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), size, (size + 1).toByte().toShort(), name)
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[556649694] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Builds a method name from the decode table.
            private fun decodeName(start: Short, size: Byte, step: Short, out: Array<Any?>) {
                // Produces size * 2 + 1 bytes. The first byte is value, 119 - 2 * step, and each
                // later byte adds the next decodeTable entry to the running value. Every caller in
                // this class passes size 0, so length is 1 and the loop returns after writing one
                // byte, without reading the table. The two callers pass step 0 and step 1, which
                // gives them different first bytes.
                var value = 119 - step * 2
                val length = size * 2 + 1
                var position = start + 4
                val table = decodeTable
                val bytes = ByteArray(length)
                val last = length - 1
                val index0 = 0
                if (table == null) {
                    // With no table, value is shifted by last. With size 0, last is 0, so the
                    // value is unchanged.
                    value = last + value
                }
                var index = index0
                while (true) {
                    position++
                    bytes[index] = value.toByte()
                    if (index == last) {
                        // ISO_8859_1 turns each byte into the char with the same low eight bits,
                        // so the name has exactly length chars.
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    val next = table!![position]
                    index++
                    value += next
                }
            }

            @JvmStatic
            fun initTable() {
                decodeTable = byteArrayOf()
                decodeKey = 32
            }
        }
    }

    /**
     * Builds a CaptureUseCase from the session-scoped repository, in the same way as
     * CaptureInteractorFactory.
     */
    private class CaptureUseCaseFactory(private val session: CaptureSession) : () -> CaptureUseCase {

        /**
         * invokeCounter is never written in this class, so it stays 0. That makes i2 always 95,
         * which is odd, so invoke returns the use case.
         */
        override fun invoke(): CaptureUseCase {
            val i = invokeCounter + 47
            invokeParity = i % 128
            val useCase = create()
            val i2 = invokeCounter + 95
            invokeParity = i2 % 128
            if (i2 % 2 != 0) {
                return useCase
            }
            throw NullPointerException()
        }

        /**
         * Same lookup as the interactor factory. A repository present in the session's scope
         * yields a CaptureUseCase, and a missing one throws NotImplementedError with a decoded
         * suffix.
         */
        fun create(): CaptureUseCase {
            val repository = ServiceLocator.getScoped(CaptureRepository::class, session.text) as CaptureRepository?
            if (repository != null) {
                return CaptureUseCase(repository)
            }
            val simpleName = CaptureRepository::class.simpleName
            val params = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            decode("", params, false, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }

        /**
         * Companion properties initialize in textual order. The init block therefore runs before
         * the counters and charTable declared below it get their initial values, so initTable may
         * only touch decodeTable and decodeKey.
         */
        companion object {
            private var decodeTable: ByteArray? = null
            private var decodeKey = 0

            init {
                initTable()
            }

            private var decodeCounter = 0
            private var decodeParity = 1
            private var invokeCounter = 0
            private var invokeParity = 1
            /**
             * A non-null empty table, so decode's per-char transform loop runs zero times.
             */
            private var charTable: CharArray? = charArrayOf()

            // Decodes an obfuscated message from the char table through reflectively loaded helpers.
            private fun decode(encoded: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
                // Passes through up to five stages. First, every charTable char is transformed by
                // a helper. Then length chars are copied from offset. If a mask is given, each
                // char is mixed with the previous output char. After that come an optional left
                // rotation, an optional reversal, and an optional subtraction of shift from each
                // char code.
                val mask: ByteArray?
                if (encoded != null) {
                    val i = decodeCounter + 91
                    decodeParity = i % 128
                    if (i % 2 == 0) {
                        encoded.toByteArray(Charsets.ISO_8859_1)
                        throw NullPointerException()
                    }
                    mask = encoded.toByteArray(Charsets.ISO_8859_1)
                } else {
                    mask = null
                }
                val cursor = Geolocation()
                // The layout of params is offset, length, shift and rotation at indexes 0 to 3.
                // One branch of the shift stage also reads index 4.
                val offset = params[0]
                val length = params[1]
                val shift = params[2]
                val rotation = params[3]
                var table = charTable
                // With a null charTable, no transform runs, and the arraycopy below receives null.
                if (table != null) {
                    val size = table.size
                    val decoded = CharArray(size)
                    for (i4 in 0 until size) {
                        val c = table[i4]
                        val charValue = try {
                            val methodCache = RuntimeLoader.methodCache
                            var method = methodCache[-741071399]
                            if (method == null) {
                                val i5 = 1846 - ExpandableListView.getPackedPositionChild(0L)
                                val c1 = View.MeasureSpec.getMode(0).toChar()
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val loaded = RuntimeLoader.loadClass(
                                    i5,
                                    c1,
                                    packedPositionForGroup.compareTo(0L) + 46
                                ) as Class<*>
                                // With decodeKey set to 255 by initTable, the seed is 255 and 0x38
                                // = 56. It feeds decodeName's starting value of 122 - 56.
                                val seed = (decodeKey and 0x38).toByte()
                                val step: Byte = -1
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), step, (step + 1).toByte(), name)
                                method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methodCache[-741071399] = method
                            }
                            (method as Method).invoke(null, c.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i4] = charValue
                    }
                    table = decoded
                }
                var chars = CharArray(length)
                // offset + length must fit inside the table, or arraycopy throws
                // IndexOutOfBoundsException.
                System.arraycopy(table, offset, chars, 0, length)
                if (mask != null) {
                    val mixed = CharArray(length)
                    cursor.index = 0
                    // previous starts as char 0 and is then set to each output char, so every
                    // mixed char depends on the one produced before it.
                    var previous = '\u0000'
                    while (true) {
                        val index = cursor.index
                        if (index >= length) {
                            chars = mixed
                            break
                        }
                        // A mask byte other than 1 sends the char through the helper cached under
                        // 637854715. A byte equal to 1 sends it through the one cached under
                        // -1630594109.
                        if (mask[index].toInt() != 1) {
                            val c1 = chars[index]
                            val charValue = try {
                                val methodCache = RuntimeLoader.methodCache
                                var method = methodCache[637854715]
                                if (method == null) {
                                    val loaded = RuntimeLoader.loadClass(
                                        TextUtils.getCapsMode("", 0, 0) + 1929,
                                        (53091 - KeyEvent.normalizeMetaState(0)).toChar(),
                                        40 - Color.argb(0, 0, 0, 0)
                                    ) as Class<*>
                                    val seed: Byte = 0
                                    val step = (seed - 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(seed.toShort(), step, (step + 1).toByte(), name)
                                    val intType = Int::class.javaPrimitiveType
                                    method = loaded.getMethod(name[0] as String, intType, intType)
                                    methodCache[637854715] = method
                                }
                                (method as Method).invoke(null, c1.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mixed[index] = charValue
                        } else {
                            val i4 = decodeParity + 117
                            decodeCounter = i4 % 128
                            if (i4 % 2 != 0) {
                                val c1 = chars[index]
                                val charValue = try {
                                    val methodCache = RuntimeLoader.methodCache
                                    var method = methodCache[-1630594109]
                                    if (method == null) {
                                        val i5 = 654 - View.MeasureSpec.getSize(0)
                                        val c2 = TextUtils.getTrimmedLength("").toChar()
                                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                        val loaded = RuntimeLoader.loadClass(
                                            i5,
                                            c2,
                                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 58
                                        ) as Class<*>
                                        val seed = (decodeKey and 0x36).toByte()
                                        val step: Byte = -1
                                        val name = arrayOfNulls<Any>(1)
                                        decodeName(seed.toShort(), step, (step + 1).toByte(), name)
                                        val intType = Int::class.javaPrimitiveType
                                        method = loaded.getMethod(name[0] as String, intType, intType)
                                        methodCache[-1630594109] = method
                                    }
                                    (method as Method).invoke(null, c1.code, previous.code) as Char
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                mixed[index] = charValue
                                throw NullPointerException()
                            }
                            // Both mask-1 paths look up key -1630594109, so whichever loads first
                            // is reused, and the loadClass arguments of the other are never
                            // evaluated.
                            val c1 = chars[index]
                            val charValue = try {
                                val methodCache = RuntimeLoader.methodCache
                                var method = methodCache[-1630594109]
                                if (method == null) {
                                    val uptimeMillis = SystemClock.uptimeMillis()
                                    val loaded = RuntimeLoader.loadClass(
                                        uptimeMillis.compareTo(0L) + 653,
                                        Color.alpha(0).toChar(),
                                        57 - ExpandableListView.getPackedPositionChild(0L)
                                    ) as Class<*>
                                    val seed = (decodeKey and 0x36).toByte()
                                    val step: Byte = -1
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(seed.toShort(), step, (step + 1).toByte(), name)
                                    val intType = Int::class.javaPrimitiveType
                                    method = loaded.getMethod(name[0] as String, intType, intType)
                                    methodCache[-1630594109] = method
                                }
                                (method as Method).invoke(null, c1.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mixed[index] = charValue
                            val i5 = decodeParity + 125
                            decodeCounter = i5 % 128
                        }
                        // Reads the char just written at cursor.index, which is the value that
                        // chains into the next position's helper call.
                        previous = mixed[cursor.index]
                        // Advances the cursor through the helper cached under -1724945334. The
                        // mask loop has no other way to move forward.
                        try {
                            val methodCache = RuntimeLoader.methodCache
                            var method = methodCache[-1724945334]
                            if (method == null) {
                                val loaded = RuntimeLoader.loadClass(
                                    Color.rgb(0, 0, 0) + 16779185,
                                    TextUtils.getOffsetBefore("", 0).toChar(),
                                    TextUtils.getOffsetAfter("", 0) + 36
                                ) as Class<*>
                                val seed = (decodeKey and 0x35).toByte()
                                val step: Byte = -1
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), step, (step + 1).toByte(), name)
                                method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methodCache[-1724945334] = method
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                var position = 0
                // Rotates left by rotation places. For length 5 and rotation 2, "abcde" becomes
                // "cdeab": copy[0..1] goes to 3..4 and copy[2..4] goes to 0..2. A rotation larger
                // than length makes split negative, and arraycopy throws.
                if (rotation > 0) {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    val split = length - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
                // Builds the reversed array through cursor.index, so "abc" becomes "cba". position
                // is written to the cursor and read back on each step.
                if (reverse) {
                    val reversed = CharArray(length)
                    while (true) {
                        cursor.index = position
                        position = cursor.index
                        if (position >= length) {
                            break
                        }
                        reversed[position] = chars[length - position - 1]
                        position++
                    }
                    chars = reversed
                }
                // Runs only for a positive shift. A shift of 0 leaves the chars as they are.
                if (shift > 0) {
                    var i5 = 0
                    while (true) {
                        cursor.index = i5
                        i5 = cursor.index
                        if (i5 >= length) {
                            break
                        }
                        val i6 = decodeParity + 93
                        decodeCounter = i6 % 128
                        if (i6 % 2 != 0) {
                            chars[i5] = (chars[i5].code shr params[4]).toChar()
                            i5 *= 1
                            continue
                        }
                        // Subtracts shift from each char code. For example, 'd' with shift 3
                        // becomes 'a'.
                        chars[i5] = (chars[i5].code - params[2]).toChar()
                        i5++
                    }
                }
                out[0] = String(chars)
            }

            // Builds a method name from the decode table.
            private fun decodeName(start: Short, offset: Byte, size: Byte, out: Array<Any?>) {
                // Produces size * 3 + 1 bytes. The first byte is 122 - start, and each later byte
                // subtracts the next decodeTable entry from the running value. Every caller passes
                // a step of -1 and a size of step + 1, which is 0, so one byte is written and the
                // table is not read.
                val table = decodeTable
                var value = 122 - start
                var position = offset + 4
                val length = size * 3 + 1
                val bytes = ByteArray(length)
                var index = -1
                val last = length - 1
                if (table == null) {
                    // Without a table, value is negated and offset by last. That happens before
                    // the first byte is written.
                    value = -value + last
                    index = -1
                }
                while (true) {
                    index++
                    position++
                    bytes[index] = value.toByte()
                    if (index == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    value = -table!![position] + value
                }
            }

            @JvmStatic
            fun initTable() {
                // Sets an empty table and decodeKey 255. decodeKey is the value the seeds in
                // decode are masked from.
                decodeTable = byteArrayOf()
                decodeKey = 255
            }
        }
    }

    /**
     * Sessions compare by identity first and then by enabled alone.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CaptureSession) {
            val step = flowCounter + 25
            flowCounterAlt = step % 128
            return false
        }
        // Only enabled is compared. Sessions with different text, data sources or collaborators
        // are still treated as equal when their flags match.
        if (this.enabled != other.enabled) {
            return false
        }
        val step = flowCounterAlt + 3
        flowCounter = step % 128
        if (step % 2 == 0) {
            return true
        }
        throw NullPointerException()
    }

    /**
     * Reads and writes the same companion counters as equals and toString.
     */
    override fun hashCode(): Int {
        val step = flowCounterAlt + 41
        var next = step % 128
        flowCounter = next
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        // The hash starts from enabled as 0 or 1, the same field that equals compares.
        var hash = if (this.enabled) 1 else 0
        if (hash != 0) {
            next += 107
            flowCounterAlt = next % 128
            hash = if (next % 2 == 0) 0 else 1
        }
        return hash
    }

    /**
     * Builds the text from a prefix produced by decodeString, followed by enabled and a closing
     * parenthesis.
     */
    override fun toString(): String {
        // The key char, offset and length passed to decodeString are each built from a platform
        // call plus a constant.
        val key = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 34077).toChar()
        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
        val offset = if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1
        val length = KeyEvent.keyCodeFromString("") + 20
        val decoded = arrayOfNulls<Any>(1)
        decodeString(key, offset, length, decoded)
        // The decoded prefix is interned before the flag is appended, so the prefix is shared
        // across calls while the full string is new each time.
        val text = (decoded[0] as String).intern() + this.enabled + ")"
        val step = flowCounter + 103
        flowCounterAlt = step % 128
        return text
    }

    companion object {
        /**
         * stringBytes is the table that decodeBytes reads, and initStrings sets it.
         */
        private var stringBytes: ByteArray? = null
        private var stringSeed: Int = 0
        // Counters whose parity picks the branches taken in decodeString.
        private var sequenceA: Int = 0
        private var sequenceB: Int = 1
        // Counters whose parity picks the branches taken in equals, hashCode and toString.
        private var flowCounter: Int = 0
        private var flowCounterAlt: Int = 1
        private var encodedChars: CharArray = charArrayOf()
        /**
         * Passed unchanged to the mixing helper for every position that decodeString handles.
         */
        private var seed: Long = 7419941706926764759L

        init {
            initStrings()
        }

        /**
         * Sets an empty stringBytes and stringSeed 119. Because stringBytes is non-null,
         * decodeBytes takes its non-null path.
         */
        @JvmStatic
        fun initStrings() {
            stringBytes = byteArrayOf()
            stringSeed = 119
        }

        // Looks up a static method once per key and invokes it, rethrowing the underlying cause.
        private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
            try {
                // RuntimeLoader in the factories is this same ReflectionCache under an import
                // alias, so every decode routine in the file shares this one int-keyed cache.
                val cache = ReflectionCache.methodCache
                var method = cache[key]
                // The lookup lambda runs only on a miss. A later caller passing a different lambda
                // for the same key gets the method cached first.
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Unwraps InvocationTargetException so callers see the helper's own exception.
                // Exceptions with no cause are rethrown as they are.
                throw e.cause ?: e
            }
        }

        /**
         * Names the method that advances the cursor in decodeString. It differs from charValueName
         * only in valueBase, which lowers the starting byte by 3 per unit.
         */
        private fun advanceName(): String {
            val same: Byte = 0
            val name = arrayOfNulls<Any>(1)
            decodeBytes(same.toShort(), same.toInt(), (same - 1).toByte(), name)
            return name[0] as String
        }

        private fun charValueName(): String {
            val zero: Byte = 0
            val one = (zero + 1).toByte()
            val name = arrayOfNulls<Any>(1)
            // Passes countBase 0 and offsetBase -1, like advanceName, so the name is one byte
            // long.
            decodeBytes(zero.toShort(), one.toInt(), (-one).toByte(), name)
            return name[0] as String
        }

        /**
         * Decodes paramCount characters of encodedChars, starting at uniqueKey,
         * through reflectively loaded helpers and stores the result in params[0].
         */
        private fun decodeString(key: Char, uniqueKey: Int, paramCount: Int, params: Array<Any?>) {
            // Runs in two phases. The first fills a long per position: the encoded char goes to
            // one helper, and that result, the position, seed and key go to a mixing helper. The
            // second phase narrows each long to a char. A cursor helper moves the position in both
            // phases, and the loops end only through it.
            val cursor = DecodeCursor()
            val decoded = LongArray(paramCount)
            cursor.position = 0
            var step = sequenceA + 33
            sequenceB = step % 128
            while (true) {
                val position = cursor.position
                // Reaching paramCount ends the first phase and resets the cursor for the char
                // conversion.
                if (position >= paramCount) {
                    val chars = CharArray(paramCount)
                    cursor.position = 0
                    step = sequenceA + 47
                    sequenceB = step % 128
                    while (true) {
                        val charPosition = cursor.position
                        if (charPosition >= paramCount) {
                            params[0] = String(chars)
                            return
                        }
                        step = sequenceB + 51
                        sequenceA = step % 128
                        // toInt().toChar() keeps only the low 16 bits. For example, a long of
                        // 65601, which is 0x10041, becomes 'A', which is 0x41.
                        chars[charPosition] = decoded[charPosition].toInt().toChar()
                        // Each conversion step advances through the same cached helper, key
                        // -1691766329, that the first phase uses.
                        invokeCached(-1691766329, arrayOf(cursor, cursor)) {
                            (ReflectionCache.loadClass(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1425,
                                (41065 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                54 - (ViewConfiguration.getEdgeSlop() shr 16)
                            ) as Class<*>).getMethod(advanceName(), Any::class.java, Any::class.java)
                        }
                    }
                }
                step = sequenceB + 81
                sequenceA = step % 128
                // Both branches call the same three cached helpers. They differ in the
                // encodedChars index they read and in the platform calls fed to loadClass, which
                // are evaluated only on a cache miss.
                if (step % 2 == 0) {
                    val encoded = encodedChars[uniqueKey + position]
                    val charValue = invokeCached(-1954120275, arrayOf(encoded.code)) {
                        (ReflectionCache.loadClass(
                            412 - Color.alpha(0),
                            (-1 - Process.getGidForName("")).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 44
                        ) as Class<*>).getMethod(charValueName(), Int::class.javaPrimitiveType)
                    } as Long
                    // The mixing helper takes the char value, the cursor position as a long, seed
                    // and the key char's code, and returns a long.
                    val mixed = invokeCached(472202916, arrayOf(charValue, cursor.position.toLong(), seed, key.code)) {
                        val complexValue = TypedValue.complexToFloat(0)
                        (ReflectionCache.loadClass(
                            186 - Color.argb(0, 0, 0, 0),
                            (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1).toChar(),
                            38 - TextUtils.indexOf("", "")
                        ) as Class<*>).getMethod("", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    } as Long
                    decoded[position] = mixed
                    invokeCached(-1691766329, arrayOf(cursor, cursor)) {
                        (ReflectionCache.loadClass(
                            ImageFormat.getBitsPerPixel(0) + 1426,
                            (41065 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                            54 - View.MeasureSpec.getSize(0)
                        ) as Class<*>).getMethod(advanceName(), Any::class.java, Any::class.java)
                    }
                } else {
                    val encoded = encodedChars[uniqueKey % position]
                    val charValue = invokeCached(-1954120275, arrayOf(encoded.code)) {
                        (ReflectionCache.loadClass(
                            412 - View.getDefaultSize(0, 0),
                            View.MeasureSpec.getSize(0).toChar(),
                            MotionEvent.axisFromString("") + 45
                        ) as Class<*>).getMethod(charValueName(), Int::class.javaPrimitiveType)
                    } as Long
                    val mixed = invokeCached(472202916, arrayOf(charValue, cursor.position.toLong(), seed, key.code)) {
                        val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        (ReflectionCache.loadClass(
                            185 - (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 38
                        ) as Class<*>).getMethod("", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    } as Long
                    decoded[position] = mixed
                    invokeCached(-1691766329, arrayOf(cursor, cursor)) {
                        (ReflectionCache.loadClass(
                            KeyEvent.keyCodeFromString("") + 1425,
                            (TextUtils.indexOf("", "", 0) + 41065).toChar(),
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 54
                        ) as Class<*>).getMethod(advanceName(), Any::class.java, Any::class.java)
                    }
                }
            }
        }

        /** Builds a short string from stringBytes and stores it in result[0]. */
        private fun decodeBytes(countBase: Short, valueBase: Int, offsetBase: Byte, result: Array<Any?>) {
            // Produces 1 - countBase * 3 bytes, starting from 102 - valueBase * 3 and adding the
            // next source byte for each later byte. Both callers pass countBase 0, so one byte is
            // written and source is never read. valueBase alone decides the single byte, which
            // keeps advanceName and charValueName apart.
            val source = stringBytes
            var index = offsetBase + 4
            var value = 102 - valueBase * 3
            val length = 1 - countBase * 3
            val bytes = ByteArray(length)
            var written = 0
            if (source == null) {
                // With no source table, the start value is shifted by index, which is offsetBase +
                // 4.
                value += index
            }
            while (true) {
                val next = written + 1
                bytes[written] = value.toByte()
                index++
                if (next == length) {
                    // each byte becomes the char with the same low eight bits
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Reached only for names longer than one byte. It adds the stringBytes entry after
                // the one used for the previous byte.
                value += source!![index]
                written = next
            }
        }
    }
}
