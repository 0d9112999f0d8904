/*
 * Checks a decoded license payload and throws LicenseException with a built message at the first
 * failed rule. verifyLicense tests, in order, the online license fields, features, expiry
 * presence, then either a signature over the package name or an app-id allowlist, and last the
 * expiry time. Message text and algorithm names come from decodeChars and decodeBytes, which
 * rebuild strings from companion tables. They do so through methods looked up reflectively via
 * DynamicLoader and cached in its methodCache under fixed integer ids. The companion holds mutable
 * tables and tick/tock counters that every call reads and writes, so the decoders' results depend
 * on the counters left by earlier calls.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.security.model.LicensePayload
import java.lang.reflect.Method
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.time.Instant
import java.util.Date
import io.unico.sdk.capture.ReflectionCache as DynamicLoader

/**
 * Holds no instance state; everything it reads or writes besides its arguments lives in the
 * companion object.
 */
internal class LicenseVerifier {

    /**
     * Returns normally when the license passes and throws LicenseException otherwise. The outer
     * when runs only its first matching branch. So when configs.onlineLicense is present and both
     * licenseKey and productId are set, the inner when matches nothing and none of the features,
     * expiry, signature or allowlist checks run. publicKeyDecoder only turns the public key string
     * into bytes; the signature itself is always decoded with LiveCheckBuild.decode.
     */
    fun verifyLicense(
        license: LicensePayload,
        packageName: String,
        encodedLicense: String?,
        encodedSignature: String?,
        publicKeyDecoder: (String) -> ByteArray = LiveCheckBuild::decode
    ) {
        // configs may be null; every later access goes through ?., so a null configs makes the
        // first branch false and the features check runs next.
        val configs = license.configs
        when {
            configs?.onlineLicense != null -> {
                when {
                    // licenseKey is tested first, so productId is only examined once licenseKey is
                    // present.
                    configs?.onlineLicense?.licenseKey == null -> {
                        // Arguments mix literal numbers with platform calls on fixed inputs, such
                        // as Color.alpha(0), which returns 0; changing any term changes the
                        // decoded text.
                        val prefix = decodeChars(
                            Color.alpha(0) + 32726745, "", "", "",
                            (1 - ViewConfiguration.getScrollFriction().compareTo(0f)).toChar()
                        ).intern()
                        // Only built when encodedLicense is non-null; a decoded separator is put
                        // before the raw license string, and orEmpty below drops the whole part
                        // when it is null.
                        val licensePart = encodedLicense?.let {
                            decodeChars(
                                ViewConfiguration.getKeyRepeatDelay() shr 16, "", "", "",
                                (PointF.length(0f, 0f).compareTo(0f) + 42595).toChar()
                            ).intern() + it
                        }
                        // decodeBytes returns an empty string if any step inside it fails, so the
                        // message can lack its suffix without any error being raised.
                        val suffix = decodeBytes(
                            Color.red(0).toShort(),
                            -1357203195 - View.MeasureSpec.getMode(0),
                            Color.red(0).toByte(),
                            -1808548709 - (Process.myPid() shr 22),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) - 126
                        ).intern()
                        // The message is prefix, optional license part and suffix, in that order.
                        throw LicenseException("$prefix${licensePart.orEmpty()}$suffix")
                    }
                    // Reached only with a non-null licenseKey; the message is assembled the same
                    // way as for a missing key, from different decoded pieces.
                    configs?.onlineLicense?.productId == null -> {
                        val prefix = decodeChars(
                            32726745 - (ViewConfiguration.getWindowTouchSlop() shr 8), "", "", "",
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                        ).intern()
                        val licensePart = encodedLicense?.let {
                            decodeChars(
                                SystemClock.uptimeMillis().compareTo(0L) - 1, "", "", "",
                                (42596 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toChar()
                            ).intern() + it
                        }
                        val suffix = decodeBytes(
                            Gravity.getAbsoluteGravity(0, 0).toShort(),
                            -1357203166 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toByte(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) - 1808548709,
                            -78 - AndroidCharacter.getMirror('0').code
                        ).intern()
                        throw LicenseException("$prefix${licensePart.orEmpty()}$suffix")
                    }
                }
            }
            // Reached only when there is no online license; a null features field is rejected
            // before expiry is looked at.
            license.features == null -> {
                val prefix = decodeChars(
                    32726745 - (ViewConfiguration.getScrollDefaultDelay() shr 16), "", "", "",
                    (Process.getGidForName("") + 1).toChar()
                ).intern()
                val licensePart = encodedLicense?.let {
                    decodeChars(
                        ExpandableListView.getPackedPositionForGroup(0).compareTo(0L), "", "", "",
                        (42595 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
                    ).intern() + it
                }
                val suffix = decodeBytes(
                    (TextUtils.lastIndexOf("", '0') + 1).toShort(),
                    -1357203472 - Color.red(0),
                    TextUtils.getOffsetBefore("", 0).toByte(),
                    SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1808548710,
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) - 126
                ).intern()
                // `?: ""` has the same effect as orEmpty in the branches above.
                throw LicenseException("$prefix${licensePart ?: ""}$suffix")
            }
            // Rejecting a null expires here is what lets the expiry test below use
            // `license.expires!!` without a null check.
            license.expires == null -> {
                val prefix = decodeChars(
                    32726745 - TypedValue.complexToFloat(0).compareTo(0f), "", "", "",
                    (-1 - Process.getGidForName("")).toChar()
                ).intern()
                val licensePart = encodedLicense?.let {
                    decodeChars(
                        AudioTrack.getMinVolume().compareTo(0f), "", "", "",
                        (Gravity.getAbsoluteGravity(0, 0) + 42595).toChar()
                    ).intern() + it
                }
                val suffix = decodeBytes(
                    CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0).toShort(),
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 1357203472,
                    (ViewConfiguration.getWindowTouchSlop() shr 8).toByte(),
                    -1808548710 - TextUtils.indexOf("", '0', 0, 0),
                    -126 - Color.red(0)
                ).intern()
                throw LicenseException("$prefix${licensePart ?: ""}$suffix")
            }
            else -> {
                // The public key comes from configs.masterLicenceKey; a null configs yields a null
                // key, which steers the choice below.
                val publicKey = license.configs?.masterLicenceKey
                // The four cases are tested top to bottom and the first match wins. A signature
                // with a key is verified; no signature and a null key use the allowlist. No
                // signature with a non-null key, even an empty one, throws. A signature with a
                // null or empty key throws. Only the first two can let control reach the expiry
                // test.
                when {
                    // A false result from verifySignature throws here; a failure inside it throws
                    // its own LicenseException instead.
                    !encodedSignature.isNullOrEmpty() && !publicKey.isNullOrEmpty() ->
                        if (!verifySignature(packageName, publicKey, encodedSignature, publicKeyDecoder)) {
                            throw LicenseException(
                                decodeBytes(
                                    (AudioTrack.getMaxVolume().compareTo(0f) - 1).toShort(),
                                    -1357203456 - View.getDefaultSize(0, 0),
                                    (AndroidCharacter.getMirror('0').code - 48).toByte(),
                                    -1808548669 - (KeyEvent.getMaxKeyCode() shr 16),
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 126
                                ).intern()
                            )
                        }

                    // Each allowlist entry is trimmed and must equal packageName exactly. For
                    // example, ["com.a ", "com.b"] accepts "com.a". A null appIds gives null from
                    // `?.any`, and an empty list gives false; both differ from true and throw.
                    encodedSignature.isNullOrEmpty() && publicKey == null ->
                        if (license.appIds?.any { it.trim() == packageName } != true) {
                            // The two decoded pieces wrap the rejected package name; the allowed
                            // ids follow, joined with the default ", " separator, and a closing
                            // parenthesis ends the message.
                            val appPrefix = decodeBytes(
                                View.combineMeasuredStates(0, 0).toShort(),
                                TextUtils.getTrimmedLength("") - 1357203404,
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toByte(),
                                ViewConfiguration.getScrollFriction().compareTo(0f) - 1808548678,
                                AudioTrack.getMaxVolume().compareTo(0f) - 127
                            ).intern()
                            // A null appIds list is printed as the text null by the string
                            // template.
                            val appSuffix = decodeBytes(
                                View.getDefaultSize(0, 0).toShort(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 1357203382,
                                (1 - AudioTrack.getMaxVolume().compareTo(0f)).toByte(),
                                -1808548721 - KeyEvent.normalizeMetaState(0),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 126
                            ).intern()
                            throw LicenseException(
                                "$appPrefix$packageName$appSuffix${license.appIds?.joinToString { it }})"
                            )
                        }

                    // Here the signature is null or empty and the public key is non-null, since
                    // the previous case took the null-key combination.
                    encodedSignature.isNullOrEmpty() ->
                        throw LicenseException(
                            decodeBytes(
                                Color.red(0).toShort(),
                                -1357203342 - KeyEvent.getDeadChar(0, 0),
                                Color.argb(0, 0, 0, 0).toByte(),
                                AndroidCharacter.getMirror('0').code - 1808548717,
                                TextUtils.indexOf("", '0', 0, 0) - 125
                            ).intern()
                        )

                    // Here a signature is present, so this catches a null or empty key.
                    publicKey.isNullOrEmpty() ->
                        throw LicenseException(
                            decodeBytes(
                                TextUtils.indexOf("", "", 0).toShort(),
                                -1357203297 - View.MeasureSpec.getSize(0),
                                (ImageFormat.getBitsPerPixel(0) + 1).toByte(),
                                -1808548669 - ExpandableListView.getPackedPositionType(0L),
                                -127 - Process.getGidForName("")
                            ).intern()
                        )
                }
                // expires holds seconds and is scaled by 1000 to compare with epoch milliseconds.
                // Instant.now is used from API 26, and currentTimeMillis before that; both count
                // milliseconds since the epoch. Equal times give 0, which is not above 0, so a
                // license stays valid at its exact expiry instant. For example, expires 1000 is
                // 1,000,000 ms, and a clock at 1,000,001 ms throws.
                if ((if (Build.VERSION.SDK_INT >= 26) Instant.now().toEpochMilli() else System.currentTimeMillis()) -
                    license.expires!! * 1000 > 0f
                ) {
                    val expiredPrefix = decodeChars(
                        ViewConfiguration.getWindowTouchSlop() shr 8, "", "", "",
                        (Color.alpha(0) + 34960).toChar()
                    ).intern()
                    // Date.toString formats the moment in the device's default time zone, so the
                    // message text varies with the device settings.
                    val currentDate = Date().toString()
                    val expiredSuffix = decodeBytes(
                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toShort(),
                        -1357203186 - AndroidCharacter.getMirror('0').code,
                        Color.alpha(0).toByte(),
                        -1808548721 - (ViewConfiguration.getEdgeSlop() shr 16),
                        -126 - Drawable.resolveOpacity(0, 0)
                    ).intern()
                    // The message holds the current date, a decoded separator and the expiry date;
                    // expires is widened to Long before scaling for the Date.
                    throw LicenseException(
                        "$expiredPrefix$currentDate$expiredSuffix${Date(license.expires!!.toLong() * 1000)}"
                    )
                }
            }
        }
    }

    /**
     * Checks encodedSignature against the UTF-8 bytes of packageName with the given public key,
     * which ties a signed license to one application id. It returns false only when verification
     * runs to completion and fails. Any exception is logged and rethrown as LicenseException. The
     * algorithm names for Signature and KeyFactory are decoded at each call.
     */
    private fun verifySignature(
        packageName: String,
        publicKey: String,
        encodedSignature: String,
        publicKeyDecoder: (String) -> ByteArray
    ): Boolean {
        // The outer runCatching collects a failure from any step, including decoding, key parsing
        // and verification, so onFailure sees it.
        return runCatching {
            // getOrThrow rethrows the same exception unchanged, so the outer handler receives the
            // original type.
            val verifierSync = runCatching {
                Signature.getInstance(
                    decodeChars(
                        TextUtils.indexOf("", '0', 0, 0) - 1869222765, "", "", "",
                        (20040 - TextUtils.getOffsetAfter("", 0)).toChar()
                    ).intern()
                )
            }.getOrThrow()

            // The key string passes through normalizeKey before publicKeyDecoder turns it into
            // bytes.
            val rawKey = LiveCheckBuild.normalizeKey(publicKey)
            // X509EncodedKeySpec expects DER-encoded SubjectPublicKeyInfo bytes; a malformed key
            // surfaces from generatePublic as InvalidKeySpecException.
            val rawPublicKey = X509EncodedKeySpec(publicKeyDecoder(rawKey))
            val publicKeySync = runCatching {
                KeyFactory.getInstance(
                    decodeBytes(
                        TextUtils.getOffsetAfter("", 0).toShort(),
                        TextUtils.indexOf("", "", 0, 0) - 1357203136,
                        CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0).toByte(),
                        SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1808548672,
                        -126 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
                    ).intern()
                )
            }.getOrThrow().generatePublic(rawPublicKey)

            // initVerify must precede update and verify, or Signature throws SignatureException.
            verifierSync.initVerify(publicKeySync)
            // The signed message is only the package name, encoded as UTF-8.
            verifierSync.update(packageName.toByteArray(Charsets.UTF_8))

            // Returns the boolean from Signature.verify, which becomes the result of runCatching
            // and then of getOrThrow.
            verifierSync.verify(LiveCheckBuild.decode(encodedSignature))
        }.onFailure {
            // The message may be null; it is logged as given.
            SdkLogger.log(it.message)
            // IllegalArgumentException and InvalidKeySpecException select the first message. Any
            // other failure selects the second, for example NoSuchAlgorithmException from
            // getInstance or SignatureException.
            val keyRejected = if (it !is IllegalArgumentException) {
                it is InvalidKeySpecException
            } else {
                verifyTock = (verifyTick + 117) % 128
                true
            }
            val message = if (keyRejected) {
                decodeChars(
                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1527763228, "", "", "",
                    (ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 48662).toChar()
                ).intern()
            } else {
                decodeBytes(
                    (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toShort(),
                    (ViewConfiguration.getKeyRepeatDelay() shr 16) - 1357203456,
                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toByte(),
                    -1808548670 - ExpandableListView.getPackedPositionChild(0L),
                    SystemClock.elapsedRealtimeNanos().compareTo(0L) - 127
                ).intern().also { verifyTock = (verifyTick + 61) % 128 }
            }
            // Only the decoded message is passed on; the original exception reaches only the log,
            // not the LicenseException.
            throw LicenseException(message)
        }.getOrThrow()
    }

    /**
     * State here is shared by every LicenseVerifier instance and call. The decoders read the
     * tables and keys and update the tick/tock counters as they go.
     */
    companion object {
        /**
         * XORed with cipherKey, cipherSeed and cipherChar in decodeChars to recover the values
         * used for each output character.
         */
        private const val CHAR_MASK = 0x19c905af6d3e339aL

        // 0xe5833e7ef1776dfc as a signed long
        private const val TABLE_MASK = -0x1a7cc1810e889204L
        /**
         * Added to byteTable entries on one read path in decodeBytes, and multiplied with
         * lengthKey to form a shift count; an Int ushr uses only the low 5 bits of that count.
         */
        private const val TABLE_FACTOR = -1908613102137020932L

        /**
         * Source read by decodeName, which subtracts successive entries. Callers take nameBytes[1]
         * + 1 as the start, so at least two entries are needed for the lookups to proceed.
         */
        private var nameBytes: ByteArray? = byteArrayOf()
        private var nameSeed = 236
        /**
         * Read by decodeBytes in place of byteTable when byteTable is null.
         */
        private var shortTable: ShortArray? = null
        /**
         * decodeBytes branches on the parity of these counters, so their values carry over between
         * calls and steer later decoding.
         */
        private var decodeTick = 0
        private var decodeTock = 1
        private var verifyTick = 0
        private var verifyTock = 1
        /**
         * Masked with CHAR_MASK before use in decodeChars.
         */
        private var cipherKey = -1158090178812394626L
        private var cipherSeed = 1832792986
        private var cipherChar = '\u339a'
        private var tableOffset = -1584257556
        /**
         * Passed to the length method in decodeBytes and also unmasked with TABLE_MASK when a
         * length is read from a table.
         */
        private var lengthKey = -243831423
        private var stepKey = -1699008915
        /**
         * When present, decodeBytes reads lengths and character deltas from it; when null,
         * shortTable is used instead.
         */
        private var byteTable: ByteArray? = byteArrayOf()

        // Decodes an encoded character string with the help of dynamically loaded methods.
        private fun decodeChars(offset: Int, mask: String?, data: String?, table: String?, seed: Char): String = runCatching {
            // The table chars become the working value array, the mask chars the key array, and
            // the data chars the input, one output char each. The tick/tock updates in these
            // branches do not affect the result of this function.
            val tableChars = if (table != null) {
                decodeTock = (decodeTick + 1) % 128
                table.toCharArray()
            } else {
                null
            }
            val dataChars = if (data != null) {
                data.toCharArray().also { decodeTock = (decodeTick + 23) % 128 }
            } else {
                null
            }
            val maskChars = if (mask != null) {
                decodeTock = (decodeTick + 41) % 128
                mask.toCharArray()
            } else {
                null
            }
            val cursor = CipherCursor()
            // `!!` throws for a null mask, table or data; runCatching then turns the failure into
            // the default result.
            val keyLength = maskChars!!.size
            val keys = CharArray(keyLength)
            val valueLength = tableChars!!.size
            val values = CharArray(valueLength)
            System.arraycopy(maskChars, 0, keys, 0, keyLength)
            System.arraycopy(tableChars, 0, values, 0, valueLength)
            // The mask needs at least one char for this line and the table at least three for the
            // next; a shorter one throws and ends the decode.
            keys[0] = (keys[0].code xor seed.code).toChar()
            // Adding offset to the third table char makes the same table give different text for
            // different offsets.
            values[2] = (values[2].code + offset).toChar()
            val dataLength = dataChars!!.size
            val output = CharArray(dataLength)
            cursor.position = 0
            // Each pass produces exactly one output char, so the output length always equals the
            // data length.
            while (cursor.position < dataLength) {
                // Each reflective method is looked up once under a fixed integer id and reused
                // from methodCache on later passes and calls.
                val methodCache = DynamicLoader.methodCache
                val keyIndex: Int
                val valueIndex: Int
                try {
                    var keyIndexMethod = methodCache.get(428235435)
                    if (keyIndexMethod == null) {
                        val type = DynamicLoader.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                            2247 - Color.argb(0, 0, 0, 0),
                            50 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        val nameStart = (nameBytes!![1] + 1).toByte()
                        val nameLength = (nameStart + 1).toByte()
                        keyIndexMethod = type.getMethod(
                            decodeName(nameStart.toInt(), nameLength, (nameLength.toInt() or 0x15).toByte().toShort()),
                            Any::class.java
                        )
                        methodCache.put(428235435, keyIndexMethod)
                    }
                    // keyIndex comes from the loaded method given the cursor and must be a valid
                    // index into values.
                    keyIndex = (keyIndexMethod as Method).invoke(null, cursor) as Int
                    var valueIndexMethod = methodCache.get(-1711647489)
                    if (valueIndexMethod == null) {
                        val type = DynamicLoader.loadClass(
                            (TextUtils.lastIndexOf("", '0') + 43198).toChar(),
                            309 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                            32 - TextUtils.getCapsMode("", 0, 0)
                        ) as Class<*>
                        valueIndexMethod = type.getMethod("", Any::class.java)
                        methodCache.put(-1711647489, valueIndexMethod)
                    }
                    valueIndex = (valueIndexMethod as Method).invoke(null, cursor) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps the callee's exception in InvocationTargetException;
                    // rethrowing the cause lets the real exception reach runCatching.
                    throw e.cause ?: e
                }
                // The key slot cycles through positions 0–3, so the mask needs four chars once
                // data is four long; position 5 reads keys[1].
                val keyProduct = keys[cursor.position % 4].code * 32718
                val keyValue = values[keyIndex]
                try {
                    var mixMethod = methodCache.get(-990976189)
                    if (mixMethod == null) {
                        val type = DynamicLoader.loadClass(
                            (TextUtils.indexOf("", "", 0, 0) + 46516).toChar(),
                            2441 - (ViewConfiguration.getScrollBarSize() shr 8),
                            38 - Color.blue(0)
                        ) as Class<*>
                        val nameStart = (nameBytes!![1] + 1).toByte()
                        val nameLength = (nameStart + 1).toByte()
                        mixMethod = type.getMethod(
                            decodeName(nameStart.toInt(), nameLength, (nameLength.toInt() or 0x18).toByte().toShort()),
                            Any::class.java, Int::class.java, Int::class.java
                        )
                        methodCache.put(-990976189, mixMethod)
                    }
                    (mixMethod as Method).invoke(null, cursor, keyProduct, keyValue.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val valueProduct = keys[valueIndex].code * 32718
                val previousValue = values[keyIndex]
                val nextValue: Char
                try {
                    var combineMethod = methodCache.get(-472419909)
                    if (combineMethod == null) {
                        val type = DynamicLoader.loadClass(
                            (39440 - TextUtils.indexOf("", "", 0)).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 2035,
                            35 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        val nameStart = (nameBytes!![1] + 1).toByte()
                        val nameLength = (nameStart + 1).toByte()
                        combineMethod = type.getMethod(
                            decodeName(nameStart.toInt(), nameLength, (nameLength.toInt() or 0x19).toByte().toShort()),
                            Int::class.java, Int::class.java
                        )
                        methodCache.put(-472419909, combineMethod)
                    }
                    // The combined value is stored back into the table, so later positions depend
                    // on earlier ones.
                    nextValue = (combineMethod as Method).invoke(null, valueProduct, previousValue.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[valueIndex] = nextValue
                // The key slot takes whatever the mix method left in cursor.value, and the next
                // line reads it back as this char's key.
                keys[valueIndex] = cursor.value
                val key = keys[valueIndex]
                val position = cursor.position
                // The output char is key XOR data char XOR the three unmasked companion values,
                // cut to 16 bits by toChar.
                val mixed = (key.code xor dataChars[position].code).toLong() xor (cipherKey xor CHAR_MASK)
                output[position] = ((cipherSeed.toLong() xor CHAR_MASK).toInt().toLong() xor mixed xor
                    (cipherChar.code.toLong() xor CHAR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                // Advancing the position inside the cursor also changes what the reflective
                // methods see on the next pass.
                cursor.position = position + 1
            }
            return String(output)
        }.getOrDefault("") // the helpers that read the stripped table are not there: the text stays empty

        // Decodes an encoded byte string with the help of dynamically loaded methods.
        private fun decodeBytes(seed: Short, offset: Int, mask: Byte, step: Int, lengthIndex: Int): String = runCatching {
            // The loaded methods fill cursor.current, and builder accumulates the text one char at
            // a time.
            val cursor = StreamCursor()
            val builder = StringBuilder()
            val key = lengthKey
            var length: Int
            try {
                val methodCache = DynamicLoader.methodCache
                var lengthMethod = methodCache.get(-2063850973)
                if (lengthMethod == null) {
                    val type = DynamicLoader.loadClass(
                        (Color.alpha(0) + 46516).toChar(),
                        KeyEvent.getDeadChar(0, 0) + 2441,
                        37 - KeyEvent.getModifierMetaStateMask().toByte()
                    ) as Class<*>
                    val nameStart = (nameBytes!![1] + 1).toByte()
                    val nameLength = (nameStart + 1).toByte()
                    lengthMethod = type.getMethod(
                        decodeName(nameStart.toInt(), nameLength, nameLength.toShort()),
                        Int::class.java, Int::class.java
                    )
                    methodCache.put(-2063850973, lengthMethod)
                }
                // A length of -1 switches to reading the length from byteTable or shortTable; any
                // other value is used directly.
                length = (lengthMethod as Method).invoke(null, lengthIndex, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val usesTable = if (length == -1) {
                decodeTick = (decodeTock + 61) % 128
                true
            } else {
                false
            }
            if (usesTable) {
                // The transformed copy is made byte by byte through a loaded method; byteTable
                // itself is left unchanged.
                var table = byteTable
                if (table != null) {
                    decodeTock = (decodeTick + 93) % 128
                    val tableLength = table.size
                    val decoded = ByteArray(tableLength)
                    for (i in 0 until tableLength) {
                        val value = table[i]
                        val decodedValue: Byte
                        try {
                            val methodCache = DynamicLoader.methodCache
                            var byteMethod = methodCache.get(1677967710)
                            if (byteMethod == null) {
                                val type = DynamicLoader.loadClass(
                                    ((ViewConfiguration.getTouchSlop() shr 8) + 37092).toChar(),
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 1717,
                                    (Process.myPid() shr 22) + 31
                                ) as Class<*>
                                val nameStart = (nameBytes!![1] + 1).toByte()
                                val nameLength = (nameStart + 1).toByte()
                                byteMethod = type.getMethod(
                                    decodeName(
                                        nameStart.toInt(), nameLength,
                                        (nameLength.toInt() or 0x1c).toByte().toShort()
                                    ),
                                    Int::class.java
                                )
                                methodCache.put(1677967710, byteMethod)
                            }
                            decodedValue = (byteMethod as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = decodedValue
                    }
                    table = decoded
                }
                if (table != null) {
                    // The parity of decodeTock + 51 picks one of two ways to turn a byteTable
                    // entry into the length.
                    val next = decodeTock + 51
                    decodeTick = next % 128
                    val raw: Int
                    if (next % 2 == 0) {
                        val source = byteTable
                        val offsetKey = tableOffset
                        val index: Int
                        try {
                            val methodCache = DynamicLoader.methodCache
                            // This uses the same cache id as the length lookup above, so once
                            // either is cached both calls get the same Method.
                            var indexMethod = methodCache.get(-2063850973)
                            if (indexMethod == null) {
                                val type = DynamicLoader.loadClass(
                                    (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 46515).toChar(),
                                    TextUtils.indexOf("", '0', 0) + 2442,
                                    38 - Color.argb(0, 0, 0, 0)
                                ) as Class<*>
                                val nameStart = (nameBytes!![1] + 1).toByte()
                                val nameLength = (nameStart + 1).toByte()
                                indexMethod = type.getMethod(
                                    decodeName(nameStart.toInt(), nameLength, nameLength.toShort()),
                                    Int::class.java, Int::class.java
                                )
                                methodCache.put(-2063850973, indexMethod)
                            }
                            // The index comes from offset and tableOffset, so different call sites
                            // read different table entries.
                            index = (indexMethod as Method).invoke(null, offset, offsetKey) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        raw = (source!![index].toLong() xor TABLE_MASK).toInt().toByte() +
                            (lengthKey.toLong() xor TABLE_MASK).toInt()
                    } else {
                        val source = byteTable
                        val offsetKey = tableOffset
                        val index: Int
                        try {
                            val methodCache = DynamicLoader.methodCache
                            var indexMethod = methodCache.get(-2063850973)
                            if (indexMethod == null) {
                                val type = DynamicLoader.loadClass(
                                    (46516 - Color.red(0)).toChar(),
                                    2441 - PointF.length(0f, 0f).compareTo(0f),
                                    PointF.length(0f, 0f).compareTo(0f) + 38
                                ) as Class<*>
                                val nameStart = (nameBytes!![1] + 1).toByte()
                                val nameLength = (nameStart + 1).toByte()
                                indexMethod = type.getMethod(
                                    decodeName(nameStart.toInt(), nameLength, nameLength.toShort()),
                                    Int::class.java, Int::class.java
                                )
                                methodCache.put(-2063850973, indexMethod)
                            }
                            index = (indexMethod as Method).invoke(null, offset, offsetKey) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // In this branch the entry is masked and then shifted right without sign
                        // by lengthKey times TABLE_FACTOR.
                        raw = (source!![index].toLong() and TABLE_MASK).toInt().toByte().toInt() ushr
                            (lengthKey * TABLE_FACTOR).toInt()
                    }
                    // Narrowing to Byte means the read length ranges from -128 to 127; zero or
                    // below produces no text.
                    length = raw.toByte().toInt()
                } else {
                    // Without byteTable, the length is read from shortTable at offset plus
                    // unmasked tableOffset and narrowed to Short.
                    length = ((shortTable!![offset + (tableOffset.toLong() xor TABLE_MASK).toInt()].toLong() xor
                        TABLE_MASK).toInt().toShort() + (lengthKey.toLong() xor TABLE_MASK).toInt()).toShort().toInt()
                }
            }
            // For a length of zero or below the builder stays empty and an empty string is
            // returned.
            if (length > 0) {
                val start = offset + length - 2 + (tableOffset.toLong() xor TABLE_MASK).toInt()
                // The table path starts one position later than the direct path.
                val shift = if (usesTable) {
                    decodeTick = (decodeTock + 89) % 128
                    1
                } else {
                    decodeTock = (decodeTick + 41) % 128
                    0
                }
                cursor.position = start + shift
                val stepValue = stepKey
                val target: Any?
                try {
                    val methodCache = DynamicLoader.methodCache
                    var stepMethod = methodCache.get(2015480015)
                    if (stepMethod == null) {
                        val type = DynamicLoader.loadClass(
                            (33718 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 2003,
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 33
                        ) as Class<*>
                        val nameKey = nameBytes!![1]
                        val nameStart = (nameKey + 1).toByte()
                        stepMethod = type.getMethod(
                            decodeName(nameStart.toInt(), (nameStart + 1).toByte(), (-nameKey).toByte().toShort()),
                            Any::class.java, Int::class.java, Int::class.java, Any::class.java
                        )
                        methodCache.put(2015480015, stepMethod)
                    }
                    // The step method must return the builder, because the result is cast to
                    // StringBuilder; it also sets cursor.current to the first char.
                    target = (stepMethod as Method).invoke(null, cursor, step, stepValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(cursor.current)
                // Each later char is built relative to the one before, so previous must hold the
                // last char appended.
                cursor.previous = cursor.current
                var table = byteTable
                if (table != null) {
                    val tableLength = table.size
                    val decoded = ByteArray(tableLength)
                    for (i in 0 until tableLength) {
                        decoded[i] = (table[i].toLong() xor TABLE_MASK).toInt().toByte()
                    }
                    table = decoded
                }
                // Only whether byteTable exists matters from here on; that picks the byteTable or
                // shortTable reads in the loop.
                val hasTable = table != null
                // Count starts at 1 because the first char is already appended; length 3 gives the
                // first char plus two loop passes.
                cursor.count = 1
                decodeTick = (decodeTock + 9) % 128
                while (cursor.count < length) {
                    var tick = decodeTock
                    val next = tick + 21
                    decodeTick = next % 128
                    // decodeTock is not changed inside the loop, so this parity is the same on
                    // every pass; either all passes continue or the first one throws.
                    if (next % 2 == 0) {
                        if (hasTable) {
                            tick += 41
                            decodeTick = tick % 128
                            val previous: Char
                            val shifted: Int
                            if (tick % 2 != 0) {
                                val source = byteTable!!
                                val index = cursor.position
                                cursor.position = index % 1
                                val value = (source[index] + TABLE_FACTOR).toInt().toByte()
                                previous = cursor.previous
                                shifted = value.toInt() shr seed.toInt()
                            } else {
                                // The post-decrement reads the current entry and then moves one
                                // back, so entries are read from the start position downward.
                                val value = (byteTable!![cursor.position--].toLong() xor TABLE_MASK).toInt().toByte()
                                previous = cursor.previous
                                shifted = value + seed
                            }
                            // New char = previous + (shifted as signed byte XOR mask). For
                            // example, previous 'A' (65) with a result of 1 gives 'B'.
                            cursor.current = (previous.code + (shifted.toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            // Same downward walk over shortTable; the Short sum with seed is
                            // narrowed before XOR with mask.
                            val value = (shortTable!![cursor.position--].toLong() xor TABLE_MASK).toInt().toShort()
                            cursor.current =
                                (cursor.previous.code + ((value + seed).toShort().toInt() xor mask.toInt())).toChar()
                        }
                        builder.append(cursor.current)
                        cursor.previous = cursor.current
                        cursor.count++
                        continue
                    }
                    // Reached only when the parity above is odd; runCatching turns this into an
                    // empty result.
                    throw NullPointerException()
                }
            }
            return builder.toString()
        }.getOrDefault("") // the helpers that read the stripped table are not there: the text stays empty

        // Builds a method name from the encoded name bytes.
        private fun decodeName(start: Int, length: Byte, seed: Short): String {
            // Produces length * 2 + 1 chars. The first char is seed * 2 + 66, and each later one
            // subtracts the next nameBytes entry, starting at index start + 5. For example, length
            // 1 gives three chars: the first value, then it minus nameBytes[start + 5], then that
            // minus nameBytes[start + 6].
            val source = nameBytes
            var index = start + 4
            var value = seed * 2 + 66
            // A negative length gives a negative size and ByteArray throws; length 0 gives one
            // char without reading source.
            val size = length * 2 + 1
            val output = ByteArray(size)
            var position = 0
            if (source == null) {
                // With no source, only the first value can be produced; a size above 1 then throws
                // at the source read below.
                value = size + -value
            }
            while (true) {
                index++
                val nextPosition = position + 1
                output[position] = value.toByte()
                if (nextPosition == size) {
                    // Each byte keeps its low 8 bits and maps to a char from 0 to 255, so values
                    // that wrap past 255 still yield valid chars.
                    return String(CharArray(size) { (output[it].toInt() and 0xFF).toChar() })
                }
                val step = source!![index]
                position = nextPosition
                // Each step is subtracted from the running Int value; only its low 8 bits are kept
                // when it is written as a byte.
                value += -step
            }
        }
    }
}
