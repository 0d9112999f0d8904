/*
 * Collects device and build facts for liveness telemetry and session metadata, and recovers its
 * constant strings at runtime. Public helpers read Build fields and the app's package name and
 * combine them into TelemetryEvent device data or SessionMetadata. They also keep a generated
 * installation id in the preferences store. Constant text comes from decodeStringWrapper, which
 * runs DecodeState plus two methods that are looked up by reflection and cached in the reflection
 * cache. That path reads keyMask and keyBytes, so the init block must set them before any other
 * member runs.
 */
package io.unico.internal

import android.graphics.Color
import android.os.Build
import android.os.Process
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.OzLivenessSDK
import java.lang.reflect.Method
import java.util.UUID
import kotlin.math.sign
import io.unico.internal.PreferencesStore as KeyValueStore
import io.unico.sdk.capture.ReflectionCache as MethodCache

object DeviceInfoProvider {
    /**
     * Byte source that decodeMethodName reads from; initKeys sets it.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed = 0
    /**
     * Mixed into every decoded char by decodeString, so it must be set before any string is
     * decoded.
     */
    private var keyMask = 0L

    /**
     * Runs on first access to the object, so both keys are in place before any public method can
     * reach decodeString.
     */
    init {
        initKeys()
        initKeyMask()
    }

    @JvmStatic
    fun packageName(): String {
        return OzLivenessSDK.requireContext.packageName
    }

    @JvmStatic
    fun analysisListenerTag(): String {
        // The selector plus the complement here is 1307127716 + -1307127716 = 0, so dispatch
        // returns the brand and model line.
        return dispatch(arrayOfNulls<Any>(0), 1307127716, -1307127716, System.currentTimeMillis().toInt()) as String
    }

    @JvmStatic
    fun analysesTag(): String {
        // Here the sum is -433149495 + 433149496 = 1, so dispatch returns Build.MANUFACTURER, or
        // an empty string when that is null.
        return dispatch(arrayOfNulls<Any>(0), -433149495, 433149496, System.currentTimeMillis().toInt()) as String
    }

    // Returns the stored installation id, creating one if missing, and writes it back.
    @JvmStatic
    fun folderMeta(): String {
        var id = KeyValueStore.getString("".decodeStringWrapper(ViewConfiguration.getScrollBarSize() shr 8))
        if (id == null) {
            id = UUID.randomUUID().toString()
        }
        // The id is written back on every call, even when it was just read from the store.
        KeyValueStore.putPreferences("".decodeStringWrapper(View.MeasureSpec.makeMeasureSpec(0, 0)) to id)
        return id
    }

    @JvmStatic
    fun buildDisplay(): String {
        return Build.DISPLAY
    }

    @JvmStatic
    fun buildAnalysesRequest(): TelemetryEvent.Data.Device {
        // The arguments are positional, so their order must follow the parameters of the Device
        // constructor.
        return TelemetryEvent.Data.Device(
            analysesTag(),
            deviceName(),
            modelName(),
            buildDisplay(),
            errorTag(),
            sdkVersionString(),
            folderMeta()
        )
    }

    private fun deviceName(): String {
        return Build.DEVICE ?: ""
    }

    @JvmStatic
    fun brandName(): String {
        return Build.BRAND ?: ""
    }

    // Brand (or manufacturer as fallback) followed by the model.
    private fun buildBrandModel(args: Array<Any?>): Any {
        val builder = StringBuilder()
        var brand: String? = brandName()
        // brandName never returns null, so the non-null assertion cannot throw here.
        val usable = if (brand!!.isNotEmpty()) {
            brand != "".decodeStringWrapper(ViewConfiguration.getDoubleTapTimeout() shr 16)
        } else {
            false
        }
        // An empty brand, or one equal to the decoded constant, is dropped so that the
        // manufacturer from analysesTag takes its place.
        if (!usable) {
            brand = null
        }
        val line = builder.append(brand ?: analysesTag()).append(' ')
        val model = modelName()
        var modelPart: String? = null
        if (model.isNotEmpty()) {
            modelPart = model
        }
        // An empty model is replaced by a decoded constant, so the result is brand or
        // manufacturer, one space, then model.
        if (modelPart == null) {
            modelPart = "".decodeStringWrapper(Color.argb(0, 0, 0, 0))
        }
        return line.append(modelPart).toString()
    }

    @JvmStatic
    fun modelName(): String {
        return Build.MODEL ?: ""
    }

    @JvmStatic
    fun createStatusListener(hasMask: Boolean): TelemetryEvent {
        val tracerLastSessionId = OzLivenessSDK.getEventSessionId()
        val device = buildAnalysesRequest()
        val data = TelemetryEvent.Data(device, hasMask = hasMask, detectionId = tracerLastSessionId)
        return TelemetryEvent(analysisRequestData = data)
    }

    @JvmStatic
    fun createVideos(challengingAnimationUrl: String,
                     challengeFinishedAnimationUrl: String,
                     challengeStartAnimationUrl: String): SessionMetadata {
        val first = "".decodeStringWrapper(ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val release = Build.VERSION.RELEASE
        // folderMeta runs three times in this method, and each call writes the id back to the
        // store.
        val doubledMeta = folderMeta() + folderMeta()
        val brandModel = analysisListenerTag()
        val meta = folderMeta()
        val error = errorTag()
        // take keeps at most the first 256 chars and leaves shorter names unchanged.
        val limitedPackageName = packageName().take(256)
        val last = "".decodeStringWrapper(AndroidCharacter.getMirror('0').code - 48)
        return SessionMetadata(
            first,
            release,
            doubledMeta,
            brandModel,
            meta,
            challengingAnimationUrl,
            challengeFinishedAnimationUrl,
            challengeStartAnimationUrl,
            error,
            limitedPackageName,
            last
        )
    }

    private fun sdkVersionString(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    private fun errorTag(): String {
        return "".decodeStringWrapper(KeyEvent.keyCodeFromString(""))
    }

    // The selector expression reduces to selector + complement; any sum other than 1 builds the brand/model line.
    @JvmStatic
    fun dispatch(args: Array<Any?>, selector: Int, complement: Int, noise: Int): Any {
        val result: Any
        // Per bit, the two OR-terms add up to selector plus the inverse of complement, and that
        // cancels the other terms down to selector + complement. The noise bits drop out, so the
        // time value that callers pass never changes which branch is taken.
        if (selector * -381 + complement * 192 + selector.inv() * -191 +
            (selector or (complement or noise).inv()) * 191 +
            ((selector.inv() or complement).inv() or (complement or noise.inv()).inv()) * 191 != 1
        ) {
            result = buildBrandModel(args)
        } else {
            result = Build.MANUFACTURER ?: ""
        }
        return result
    }

    private fun String.decodeStringWrapper(offset: Int): String {
        val result = arrayOfNulls<Any>(1)
        decodeString(this, offset, result)
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        return (result[0] as java.lang.String).intern()
    }

    private fun decodeString(s: String?, base: Int, out: Array<Any?>) {
        val arr = s?.toCharArray()
        val d = DecodeState()
        // The first four chars of the working array are a prefix: each later char is mixed with
        // one of them, and the prefix is left out of the returned string.
        val decoded = DecodeState.decode(keyMask xor 0x3aafdcb9cab8a846L, arr, base)

        d.position = 4
        // The second reflective call advances d.position.
        while (d.position < decoded.size) {
            val index = d.position
            d.offset = index - 4
            try {
                // For example, at index 6 the char is XORed with the char at index 2 and the
                // offset is 2.
                val seed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val offset = d.offset.toLong()
                val mask = keyMask
                val args = arrayOf<Any?>(seed, offset, mask)
                val methods = MethodCache.methods
                // Both reflected methods are looked up once and kept in the shared cache under
                // fixed keys, so later chars and later calls skip class loading.
                var charMethod = methods[1498316305]
                if (charMethod == null) {
                    val owner = MethodCache.loadClass(
                        KeyEvent.normalizeMetaState(0).toChar(),
                        1011 - Process.getGidForName(""),
                        31 - (Process.myPid() shr 22)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    // With length 0 the output size is 1, so the loop stores the start value and
                    // returns before it ever reads keyBytes.
                    decodeMethodName(0, 0, 0, nameOut)
                    val longType = Long::class.javaPrimitiveType
                    charMethod = owner.getMethod(nameOut[0] as String, longType, longType, longType)
                    methods[1498316305] = charMethod
                }
                decoded[index] = (charMethod as Method).invoke(null, *args) as Char

                var stepMethod = methods[-1689208409]
                if (stepMethod == null) {
                    val ownerKey = (19062 - Process.getElapsedCpuTime().sign).toChar()
                    val ownerId = ExpandableListView.getPackedPositionChild(0L) + 2949
                    val ownerSize = 43 - ExpandableListView.getPackedPositionForChild(0, 0).sign
                    stepMethod = (MethodCache.loadClass(ownerKey, ownerId, ownerSize) as Class<*>)
                        .getMethod("", Any::class.java, Any::class.java)
                    methods[-1689208409] = stepMethod
                }
                (stepMethod as Method).invoke(null, d, d)
            } catch (e: Throwable) {
                // Method.invoke wraps the callee's exception, so its cause is rethrown to surface
                // the real failure.
                throw e.cause ?: e
            }
        }

        // The string starts at index 4, which drops the four prefix chars.
        out[0] = String(decoded, 4, decoded.size - 4)
    }

    private fun decodeMethodName(length: Byte, start: Int, step: Int, out: Array<Any?>) {
        var index = 3 - step * 4
        var value = start * 4 + 112
        val source = keyBytes
        // The output length is length * 3 + 1, and each later pass subtracts the next keyBytes
        // entry from the running value.
        val size = length * 3 + 1
        val result = ByteArray(size)
        var position = -1
        val last = size - 1
        if (source == null) {
            value = last + -index
            position = -1
        }
        while (true) {
            index++
            position++
            result[position] = value.toByte()
            if (position == last) {
                // Each byte becomes one char with a zero high byte.
                out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            value += -source!![index]
        }
    }

    @JvmStatic
    fun initKeyMask() {
        // decodeString XORs this value with another constant before passing it to
        // DecodeState.decode, and also passes it raw to each char method.
        keyMask = -7300485416930673634L
    }

    @JvmStatic
    fun initKeys() {
        // The array is empty, which is only safe while decodeMethodName is called with length 0
        // and so never indexes it.
        keyBytes = byteArrayOf()
        keySeed = 198
    }
}
