/*
 * Forwards capture-related interface calls to injected collaborators and keeps two pieces of
 * mutable state: a string map (DocumentXActivity) taken from the first entry of setAnalizy's
 * result, and a list of lockCanvas entries. Calls to AcessoBioListener(Boolean) refresh that map,
 * and startdefault() reads a single value from it, so a refresh has to come first for that value
 * to be current. Lookup keys are produced at runtime by companion decoders that run character
 * transforms through reflected methods, which are cached in ReflectionCache. The three-argument
 * private overload does asynchronous work on the coroutine context and reports the outcome to a
 * setTransform and to processMLImage.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.reflect.Method
import kotlin.coroutines.CoroutineContext
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.FilesDirHandler
import io.unico.sdk.capture.SizeChangeHandler
import io.unico.sdk.capture.StyledAttributesHandler
import io.unico.sdk.capture.UserBroadcastService

/**
 * processMLImage is the only nullable collaborator. detectFaces picks the dispatcher for launched
 * work and defaults to Dispatchers.IO.
 */
class getAttributeResolutionStack(
    private val onUserClosedCameraManually: SizeChangeHandler,
    private val onSystemClosedCameraTimeoutSession: setWallpaper,
    private val onRequestPermissionsResult: getWallpaperDesiredMinimumWidth,
    private val start: clearWallpaper,
    private val CameraXBaseActivity: sendBroadcastWithMultiplePermissions,
    private val startdefault: getWallpaper,
    private val AskPermissionActivity: getWallpaperDesiredMinimumHeight,
    private val setAnalizy: UserBroadcastService,
    private val SelfieXActivity: startForegroundService,
    private val onBackPressed: StyledAttributesHandler,
    private val onStop: sendOrderedBroadcastAsUser,
    private val setCameraBioManager: peekWallpaper,
    private val insertLogoUnico: databaseList,
    private val dpToPx: sendStickyOrderedBroadcast,
    private val insertTvStatus: checkPermission,
    private val getHeightPixels: FilesDirHandler,
    private val getWidthPixels: startInstrumentation,
    private val processMLImage: onVisibilityChanged?,
    detectFaces: CoroutineDispatcher = Dispatchers.IO
) : getSurfaceTexture, CoroutineScope {

    /**
     * Backs coroutineContext, so the launch in the private three-argument overload runs on this
     * dispatcher instead of on the caller's thread.
     */
    private val detectFaces: CoroutineContext = detectFaces

    override val coroutineContext: CoroutineContext
        get() = detectFaces

    /**
     * Starts empty and is replaced by each AcessoBioListener(Boolean) call. It falls back to an
     * empty map when setAnalizy returns null or a null first element.
     */
    private var DocumentXActivity: Map<String, Any> = emptyMap()
    /**
     * Grows through AcessoBioListener(canvas) and is cleared only by
     * onSystemClosedCameraTimeoutSession().
     */
    private var valueOf = mutableListOf<lockCanvas>()
    /**
     * Each helper is created once, on the first call to start() or onRequestPermissionsResult();
     * Kotlin's default lazy is synchronized.
     */
    private val values = lazy { isRestricted() }
    private val equals = lazy { isLocalVoiceInteractionSupported() }
    override fun onSystemClosedCameraTimeoutSession(bitmap: getBitmap): Boolean {
        // Hands the bitmap's two values to CameraXBaseActivity and returns its verdict unchanged.
        val result = CameraXBaseActivity.AcessoBioListener(
            bitmap.AcessoBioListener(), bitmap.onSystemClosedCameraTimeoutSession()
        )
        return result
    }

    override fun AcessoBioListener(changed: onSizeChanged): Boolean {
        val text = onUserClosedCameraManually.onSystemClosedCameraTimeoutSession(changed)
        return text
    }

    override fun onErrorAcessoBio(): Boolean {
        // Numbers the stored entries from 1. For example, three stored canvases become
        // getExternalFilesDir items numbered 1, 2 and 3, and an empty list yields an empty list.
        val failMsgToIndex = valueOf.mapIndexed { index, requestCallback ->
            getExternalFilesDir(
                requestCallback.onSystemChangedTypeCameraTimeoutFaceInference(), requestCallback.AcessoBioListener(), index + 1
            )
        }
        // The numbered list is converted by getHeightPixels, and onVisibleBehindCanceled makes the
        // final decision.
        val retrieveTags = onVisibleBehindCanceled.onErrorAcessoBio(getHeightPixels.onSystemClosedCameraTimeoutSession(failMsgToIndex))
        return retrieveTags
    }

    override fun onSystemChangedTypeCameraTimeoutFaceInference(transform: getTransform): Boolean {
        // Passing true makes the refresh query setAnalizy with a null argument.
        AcessoBioListener(true)

        // The transform is forwarded only when both checks pass. Otherwise the result is false and
        // startdefault is never consulted.
        val doubledColorVal = if (onSystemClosedCameraTimeoutSession.onUserClosedCameraManually()) {
            if (start.AcessoBioListener()) {
                AcessoBioListener(transform)
            } else false
        } else {
            false
        }
        return doubledColorVal
    }

    override fun onUserClosedCameraManually(checkOplusBox: String?): Boolean {
        // Uses the same final decision step as onErrorAcessoBio, but the input comes through
        // insertTvStatus.
        val retrieveTags = onVisibleBehindCanceled.onErrorAcessoBio(insertTvStatus.onSystemClosedCameraTimeoutSession(checkOplusBox))
        return retrieveTags
    }

    override fun onUserClosedCameraManually(): String {
        AcessoBioListener(true)
        // The map is refreshed before this point, so the value registered under the decoded key
        // reflects the latest setAnalizy result.
        val supported = onRequestPermissionsResult()
        val key = arrayOfNulls<Any>(1)
        // The seed subtracts the sign of the uptime, which is 1 while uptimeMillis is positive,
        // and is stored in the decoder's cursor.
        decodeLongString("", 40640 - java.lang.Long.signum(SystemClock.uptimeMillis()), key)
        supported.onSystemClosedCameraTimeoutSession(
            (key[0] as String).intern(), startdefault()
        )
        // Nothing changes the map between the registration and this read, so the caller receives
        // the same value that was just registered.
        return startdefault()
    }

    override fun AcessoBioListener(canvas: lockCanvas): Boolean {
        // Duplicates are kept. The return value is the list's add result.
        val add = valueOf.add(canvas)
        return add
    }

    /**
     * Calls the startdefault property (a getWallpaper), not the private function of the same name,
     * with three of the transform's fields.
     */
    private fun AcessoBioListener(transform: getTransform): Boolean {
        return startdefault.AcessoBioListener(
            transform.onSystemClosedCameraTimeoutSession(),
            transform.onSystemChangedTypeCameraTimeoutFaceInference(),
            transform.AcessoBioListener()
        )
    }

    override fun onSystemChangedTypeCameraTimeoutFaceInference(
        available: isAvailable, s: String?, transform: setTransform?
    ): String {
        // Runs before any branch, so the notification happens even when available matches neither
        // case.
        onUserClosedCameraManually.onUserClosedCameraManually()
        when (available) {
            // Refreshes with z false, so setAnalizy receives the current value, or null if that
            // value equals the second decoded marker.
            isAvailable.AcessoBioListener -> {
                AcessoBioListener(false)
                val name = arrayOfNulls<Any>(1)
                // makeMeasureSpec(0, 0) is 0, so the decoded length is 7.
                decodeBlockString("", View.MeasureSpec.makeMeasureSpec(0, 0) + 7, name)
                val obbDir = getObbDir(
                    (name[0] as String).intern(),
                    startdefault()
                )
                setCameraBioManager.onSystemChangedTypeCameraTimeoutFaceInference(obbDir)
            }
            // Asks the AskPermissionActivity collaborator first and refreshes the map afterwards.
            isAvailable.onSystemChangedTypeCameraTimeoutFaceInference -> {
                AskPermissionActivity.AcessoBioListener()
                AcessoBioListener(false)
            }
            else -> Unit
        }
        // Calls the private function, which turns the current map into a string through onStop.
        val cloudType = AskPermissionActivity()
        val supported = onRequestPermissionsResult()
        val key = arrayOfNulls<Any>(1)
        // Long-press timeouts below 65536 ms shift to 0, giving a length of 25.
        decodeBlockString("", 25 - (ViewConfiguration.getLongPressTimeout() shr 16), key)
        val tagId = supported.AcessoBioListener(
            (key[0] as String).intern(), false
        )
        // A true flag hands the work to the coroutine; a false flag answers the transform right
        // away with the current value.
        if (tagId) {
            onSystemChangedTypeCameraTimeoutFaceInference(cloudType, s, transform)
        } else {
            transform?.onSystemClosedCameraTimeoutSession(startdefault())
        }
        // Returns before any launched work has finished, so the result reflects the map as it
        // stands now.
        return startdefault()
    }

    override fun onSystemClosedCameraTimeoutSession(): Boolean {
        // Because the list is cleared first, onErrorAcessoBio always judges an empty list here.
        valueOf.clear()
        return onErrorAcessoBio()
    }

    override fun AcessoBioListener(): String {
        return startdefault()
    }

    override fun onSystemChangedTypeCameraTimeoutFaceInference(string: getString): Boolean {
        // A null answer from SelfieXActivity is reported as false.
        val result =
            SelfieXActivity.onSystemClosedCameraTimeoutSession(string)
        return result ?: false
    }

    override fun onSystemChangedTypeCameraTimeoutFaceInference(
        attributes: obtainStyledAttributes
    ): Boolean {
        val result =
            onBackPressed.onSystemClosedCameraTimeoutSession(attributes)
        // A null answer from onBackPressed is reported as false.
        return result ?: false
    }

    override fun onSystemChangedTypeCameraTimeoutFaceInference() {
        // start() creates the isRestricted helper on first use.
        getWidthPixels.onSystemClosedCameraTimeoutSession(start().AcessoBioListener())
    }

    private fun onRequestPermissionsResult(): isLocalVoiceInteractionSupported {
        return equals.value
    }

    private fun start(): isRestricted {
        return values.value
    }

    private fun startdefault(): String {
        val key = arrayOfNulls<Any>(1)
        // getPackedPositionGroup(0L) is 0, so the key length is 4.
        decodeBlockString("", 4 - ExpandableListView.getPackedPositionGroup(0L), key)
        // A missing key yields the string "null", because Kotlin's toString on a null value
        // returns "null". This is also the result before the first refresh.
        val value = DocumentXActivity[(key[0] as String).intern()].toString()
        return value
    }

    private fun AskPermissionActivity(): String {
        val value =
            onStop.onSystemClosedCameraTimeoutSession(DocumentXActivity) ?: ""
        return value
    }

    private fun AcessoBioListener(z: Boolean) {
        var str: String? = null
        // With z true, str stays null. With z false, str is the current value, unless it equals
        // the second decoded marker, in which case it becomes null.
        if (!z) {
            str = startdefault()
            val key = arrayOfNulls<Any>(1)
            // combineMeasuredStates(0, 0) is 0, so the marker length is 4.
            decodeBlockString("", View.combineMeasuredStates(0, 0) + 4, key)
            if (str == (key[0] as String).intern()) {
                str = null
            }
        }
        // The cast checks only that the result is a List or null. Element types are checked only
        // when an element is used as a map.
        @Suppress("UNCHECKED_CAST")
        val list = setAnalizy.onSystemClosedCameraTimeoutSession(str) as List<Map<String, Any>?>?
        DocumentXActivity = list?.get(0) ?: emptyMap()
    }

    private fun onSystemChangedTypeCameraTimeoutFaceInference(
        s: String?, s1: String?, transform: setTransform?
    ) {
        // The body runs on the stored dispatcher, and the caller continues without waiting.
        launch(coroutineContext) {
            // Holds whatever the most recent callback assigned, and that value is what
            // processMLImage receives.
            var succeeded = false
            // Note the argument order: s1 comes before s when the request is built.
            val result = insertLogoUnico.onErrorAcessoBio(getExternalFilesDirs(s1, s))
            // The success callback reports the map value current at callback time, not at launch
            // time.
            val handled = dispatchNestedPrePerformAccessibilityAction.onSystemChangedTypeCameraTimeoutFaceInference(
                result, {
                    succeeded = true
                    transform?.onSystemClosedCameraTimeoutSession(startdefault())
                })
            // The failure callback reports the error's string form instead of a map value.
            dispatchNestedPrePerformAccessibilityAction.onUserClosedCameraManually(
                handled, {
                    succeeded = false
                    transform?.onSystemClosedCameraTimeoutSession(it.toString())
                })

            // Reports succeeded as it stands when execution reaches this line.
            if (processMLImage != null) {
                processMLImage.unlockCanvasAndPost(succeeded)
            }
        }
    }

    /**
     * Holds the key characters, the name deltas and the two decoders that produce every runtime
     * lookup key used above.
     */
    companion object onErrorAcessoBio {
        // 0xe78a2d4df26233dc
        private const val CHAR_KEY_MASK = -0x1875d2b20d9dcc24L
        // 0x825e8db4d170438c
        private const val LONG_KEY_MASK = -0x7da1724b2e8fbc74L

        /**
         * initNameBytes sets this to an empty array. buildMethodName reads deltas from it only for
         * names longer than one byte.
         */
        private var nameBytes: ByteArray? = null
        private var UnicoCheckException = '\u0000'
        private var hashCode = '\u0000'
        private var iAcessoBioDocument = '\u0000'
        /**
         * Combined with LONG_KEY_MASK to form the XOR key for decodeLongString.
         */
        private var iAcessoBioSelfie = 0L
        private var onSuccessDocument = '\u0000'

        @JvmField
        var AcessoBioListener: String

        @JvmField
        var onSystemChangedTypeCameraTimeoutFaceInference: String

        /**
         * Keys and name bytes are set before decoding because both decoders and methodName read
         * them.
         */
        init {
            initNameBytes()
            CameraXBaseActivity()
            val first = arrayOfNulls<Any>(1)
            // TextUtils.indexOf("", '0') returns -1, so the length is 7.
            decodeBlockString("", 6 - TextUtils.indexOf("", '0'), first)
            AcessoBioListener = (first[0] as String).intern()
            val second = arrayOfNulls<Any>(1)
            // Minimum fling velocities below 65536 shift to 0, giving a length of 4.
            decodeBlockString("", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 4, second)
            onSystemChangedTypeCameraTimeoutFaceInference = (second[0] as String).intern()
        }

        @JvmStatic
        fun CameraXBaseActivity() {
            // Sets the key characters the block decoder mixes into each round, and the long key
            // the char decoder uses.
            hashCode = '\u23af'
            UnicoCheckException = '\ube93'
            iAcessoBioDocument = '\u144d'
            onSuccessDocument = '\u9d7b'
            iAcessoBioSelfie = -8287565841975849280L
        }

        @JvmStatic
        fun initNameBytes() {
            nameBytes = byteArrayOf()
        }

        // Looks up a reflected cipher step, caching it under the given key.
        private fun cachedMethod(key: Int, lookup: () -> Method): Method {
            // ReflectionCache.valueOf is a shared map. The lookup runs only on a miss, and later
            // calls with the same key reuse the stored Method.
            @Suppress("UNCHECKED_CAST")
            val cache = ReflectionCache.valueOf as MutableMap<Any?, Any?>
            var method = cache[key]
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            return method as Method
        }

        /**
         * With s and i both 0 the name size is 1, so the result is a one-character name whose code
         * is last + 114.
         */
        private fun methodName(last: Int): String {
            val name = arrayOfNulls<Any>(1)
            buildMethodName(0, 0, last.toByte(), name)
            return name[0] as String
        }

        // Decodes an embedded string two chars at a time over 16 reflected cipher rounds.
        private fun decodeBlockString(s: String, length: Int, out: Array<Any?>) {
            // Input is consumed two characters per pass. The position lives in the cursor and only
            // changes through the reflected call at the end of each pass, which receives the
            // cursor.
            val chars = s.toCharArray()
            val cursor = AutoFitTextureView()
            val decoded = CharArray(chars.size)
            cursor.onUserClosedCameraManually = 0
            val block = CharArray(2)
            val intType = Int::class.javaPrimitiveType
            while (cursor.onUserClosedCameraManually < chars.size) {
                var index = cursor.onUserClosedCameraManually
                block[0] = chars[index]
                index++
                block[1] = chars[index]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds.
                var sum = 58224
                try {
                    repeat(16) {
                        val first = block[0]
                        // Mixes the first character with sum and with a key character, which is
                        // derived by XORing iAcessoBioDocument with CHAR_KEY_MASK and narrowing to
                        // a char.
                        val high = (first.code + sum) xor
                            ((first.code shl 4) + (iAcessoBioDocument.code.toLong() xor CHAR_KEY_MASK).toInt().toChar().code)
                        // The reflected four-int method produces the new second character from the
                        // old one, the mixed value, first shifted right by 5 and
                        // onSuccessDocument.
                        val nextSecond = cachedMethod(168141071) {
                            (ReflectionCache.onUserClosedCameraManually(
                                2626 - Color.red(0),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                44 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            ) as Class<*>).getMethod(methodName(5), intType, intType, intType, intType)
                        }.invoke(null, block[1].code, high, first.code ushr 5, onSuccessDocument.code) as Char
                        block[1] = nextSecond
                        // Same step with roles swapped: it uses the new second character, hashCode
                        // as key and UnicoCheckException as the final argument.
                        val low = (nextSecond.code + sum) xor
                            ((nextSecond.code shl 4) + (hashCode.code.toLong() xor CHAR_KEY_MASK).toInt().toChar().code)
                        val nextFirst = cachedMethod(168141071) {
                            (ReflectionCache.onUserClosedCameraManually(
                                2627 - java.lang.Long.signum(SystemClock.elapsedRealtimeNanos()),
                                ExpandableListView.getPackedPositionType(0L).toChar(),
                                44 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>).getMethod(methodName(5), intType, intType, intType, intType)
                        }.invoke(null, block[0].code, low, nextSecond.code ushr 5, UnicoCheckException.code) as Char
                        block[0] = nextFirst
                        sum -= 40503
                    }
                    // Stores the transformed pair at the current position before the cursor
                    // advances.
                    val position = cursor.onUserClosedCameraManually
                    decoded[position] = block[0]
                    decoded[position + 1] = block[1]
                    cachedMethod(556649694) {
                        (ReflectionCache.onUserClosedCameraManually(
                            544 - TextUtils.indexOf("", '0'),
                            (java.lang.Long.signum(SystemClock.uptimeMillis()) - 1).toChar(),
                            53 - View.getDefaultSize(0, 0)
                        ) as Class<*>).getMethod(methodName(3), Any::class.java, Any::class.java)
                    }.invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    // Reflection wraps errors raised inside the target, so the cause is rethrown
                    // in place of the wrapper.
                    throw e.cause ?: e
                }
            }
            // Keeps only the first length characters and throws if length exceeds the decoded
            // size.
            out[0] = String(decoded, 0, length)
        }

        // Decodes an embedded string char by char through reflected long transforms.
        private fun decodeLongString(s: String, seed: Int, out: Array<Any?>) {
            val chars = s.toCharArray()
            // The cursor carries the seed in onErrorAcessoBio and the position in
            // onSystemClosedCameraTimeoutSession, and both reflected methods receive it.
            val cursor = getDescription()
            cursor.onErrorAcessoBio = seed
            val length = chars.size
            val longs = LongArray(length)
            cursor.onSystemClosedCameraTimeoutSession = 0
            try {
                while (cursor.onSystemClosedCameraTimeoutSession < chars.size) {
                    val index = cursor.onSystemClosedCameraTimeoutSession
                    val value = cachedMethod(-36932451) {
                        // Converting 0 quarter-seconds gives 0.0, so the sign term is 0 and the
                        // first argument is 2064.
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        (ReflectionCache.onUserClosedCameraManually(
                            2064 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (12642 - KeyEvent.keyCodeFromString("")).toChar(),
                            92 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>).getMethod(methodName(1), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    }.invoke(null, chars[index].code, cursor, cursor) as Long
                    // Each long is XORed with iAcessoBioSelfie XOR LONG_KEY_MASK before it is
                    // stored.
                    longs[index] = value xor (iAcessoBioSelfie xor LONG_KEY_MASK)
                    cachedMethod(-682507279) {
                        (ReflectionCache.onUserClosedCameraManually(
                            1033 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (TextUtils.indexOf("", "", 0, 0) + 35043).toChar(),
                            Color.alpha(0) + 60
                        ) as Class<*>).getMethod(methodName(0), Any::class.java, Any::class.java)
                    }.invoke(null, cursor, cursor)
                }
                // The second pass narrows each long to its low 16 bits as a char, again advancing
                // through the reflected step method.
                val decoded = CharArray(length)
                cursor.onSystemClosedCameraTimeoutSession = 0
                while (cursor.onSystemClosedCameraTimeoutSession < chars.size) {
                    val index = cursor.onSystemClosedCameraTimeoutSession
                    decoded[index] = longs[index].toInt().toChar()
                    cachedMethod(-682507279) {
                        (ReflectionCache.onUserClosedCameraManually(
                            1032 - java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)),
                            (35043 - View.combineMeasuredStates(0, 0)).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 60
                        ) as Class<*>).getMethod(methodName(0), Any::class.java, Any::class.java)
                    }.invoke(null, cursor, cursor)
                }
                out[0] = String(decoded)
            } catch (e: Throwable) {
                // Unwraps reflection errors in the same way as the block decoder.
                throw e.cause ?: e
            }
        }

        // Builds a reflected method name from the embedded byte deltas.
        private fun buildMethodName(s: Short, i: Int, b: Byte, out: Array<Any?>) {
            // Builds size = 1 - 4s bytes starting from b + 114. Each later byte adds
            // nameBytes[position] after position has been incremented.
            val bytes = nameBytes
            var value = b + 114
            val size = 1 - s * 4
            var position = 3 - i * 3
            val result = ByteArray(size)
            var index = 0
            // Only when nameBytes is null is the starting position added to the first byte.
            if (bytes == null) {
                value = position + value
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                position++
                if (next == size) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val delta = bytes!![position]
                index = next
                value += delta
            }
        }
    }
}
