/*
 * Converts media objects into Gson JSON trees. serialize casts its input and passes it to
 * requestFor, which chooses one of three builders by subtype, or returns JSON null. Each builder
 * creates a JsonObject, adds one fixed string entry, then adds one entry per media property. Every
 * key and that fixed value are produced at run time by decryptChars or decryptShorts rather than
 * written as literals. Both decoders find helper methods through ReflectionCache by integer key
 * and store each found Method there for later calls. Every path also reads and writes the
 * companion's mod-128 counters, which all instances share.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import java.lang.reflect.Method
import java.lang.reflect.Type
import io.unico.sdk.capture.ReflectionCache

/**
 * Serializes [OzAbstractMedia] values to JSON. Property names are decoded at runtime.
 */
class OzAbstractMediaSerializer : JsonSerializer<Any> {
    /**
     * Gson entry point. A non-null src that is not an OzAbstractMedia fails the cast with
     * ClassCastException before any JSON is built. A null src is passed on and ends up as
     * JsonNull.
     */
    override fun serialize(src: Any?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // Each counter update adds a constant and reduces the sum modulo 128, so listenerIndex and
        // runIndex stay in 0..127 while they start non-negative.
        val counter = runIndex + 71
        listenerIndex = counter % 128
        val marker = if (counter % 2 == 0) 63 else 29
        // The typeOfSrc that Gson supplies is forwarded but not read; the output shape depends
        // only on the runtime subtype of src.
        val result = requestFor(src as OzAbstractMedia?, typeOfSrc, context)
        if (marker == 63) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 57 / 0
        }
        val next = runIndex + 3
        listenerIndex = next % 128
        if (next % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * The when below has no else branch. Used as an expression, it compiles only because the three
     * subtypes plus null cover every value of the parameter type. Adding a new subtype therefore
     * forces a new branch here.
     */
    private fun requestFor(
        src: OzAbstractMedia?,
        @Suppress("UNUSED_PARAMETER") typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val counter = runIndex + 7
        listenerIndex = counter % 128
        // Each subtype goes to its own private extension serialize in the companion. Only the
        // OzShotSet and null branches update runIndex afterwards.
        return when (src) {
            is OzAbstractMedia.OzVideo -> src.serialize(context)
            is OzAbstractMedia.OzDocumentPhoto -> src.serialize(context)
            is OzAbstractMedia.OzShotSet -> {
                val result = src.serialize(context)
                runIndex = (listenerIndex + 71) % 128
                result
            }
            // Returns JsonNull.INSTANCE rather than Kotlin null, so Gson always receives a
            // JsonElement, even for a null media reference.
            null -> {
                runIndex = (counter % 128 + 95) % 128
                JsonNull.INSTANCE
            }
        }
    }

    companion object {
        /**
         * Source bytes for the running sums in decryptName. decryptShorts also uses its size as a
         * seed for one method-name lookup. init0 sets it to an empty array.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed = 0
        /**
         * Short table read by decryptShorts for both the length and the character deltas when
         * defaultBytes is null.
         */
        private var folderMetas: ShortArray? = null

        /**
         * Kotlin runs companion initializers in source order. init0 therefore runs after keyBytes,
         * keySeed and folderMetas exist, but before every field declared below. Any of those later
         * fields that init0 set would be overwritten by its own initializer.
         */
        init {
            init0()
        }

        /**
         * Mod-128 counters advanced by both decoders. The value of cipherTock when decryptChars
         * reaches its pair loop decides, by parity, whether the walk starts at index 0 or 1.
         */
        private var cipherTick = 0
        private var cipherTock = 1
        /**
         * Counters shared by serialize, requestFor and the three builders. They are updated as
         * side effects of each call and do not affect the JSON content.
         */
        private var runIndex = 0
        private var listenerIndex = 1
        /**
         * Encoded grid used by decryptChars. Each call maps every entry through a reflective char
         * lookup into a fresh array, leaving this array unchanged. An empty table yields an empty
         * grid.
         */
        private var alphabet: CharArray? = CharArray(0)
        /**
         * Passed through the same reflective char lookup to get the grid width. A cell at row r,
         * column c sits at index r * width + c.
         */
        private var alphabetWidth = '\u2e27'
        /**
         * offsetKey, lengthKey and charKey feed decryptShorts. The first two are XORed with a
         * fixed long to adjust the start offset and the read length. The raw offsetKey, lengthKey
         * and charKey values are also handed to reflective helpers.
         */
        private var offsetKey = 1578896049
        private var lengthKey = -243831314
        private var charKey = -916341143
        /**
         * Byte table used by decryptShorts when the length helper returns -1 and this array is
         * non-null. Otherwise that method reads folderMetas.
         */
        private var defaultBytes: ByteArray? = ByteArray(0)

        /**
         * Builds the JSON for a video. A fixed string entry comes first, then the values of tag,
         * videoPath, bestShotPath, preferredMediaPath, losslessFramePath, additionalTags, hash,
         * metaData, md5hash and iat. Gson's JsonObject keeps insertion order, so the output order
         * follows these steps. With a null context, every property value is added as null;
         * JsonObject.add stores that as JsonNull, so every key still appears.
         */
        private fun OzAbstractMedia.OzVideo.serialize(context: JsonSerializationContext?): JsonElement {
            val request = JsonObject()
            val headerName = arrayOfNulls<Any>(1)
            // The platform calls take only zero arguments and return fixed results, so each
            // argument is a constant. makeMeasureSpec(0, 0) is 0, giving length 4. Color.rgb(0, 0,
            // 0) is -16777216, giving a shift of -16777194 + 16777216 = 22.
            decryptChars(
                4 - View.MeasureSpec.makeMeasureSpec(0, 0),
                (-16777194 - Color.rgb(0, 0, 0)).toByte(),
                "",
                headerName
            )
            // The decoder returns its string through slot 0. The cast to String fails if the slot
            // was not filled with one, and intern returns the canonical shared instance of the
            // key.
            val headerKey = (headerName[0] as String).intern()
            val headerText = arrayOfNulls<Any>(1)
            decryptChars(
                6 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                (-16777155 - Color.rgb(0, 0, 0)).toByte(),
                "",
                headerText
            )
            // addProperty wraps the decoded text in a JsonPrimitive, so this entry is a plain JSON
            // string, not the result of context serialization.
            request.addProperty(headerKey, (headerText[0] as String).intern())

            val tagName = arrayOfNulls<Any>(1)
            // convertQuartSecToDecDegrees(0) returns 0.0, so the sign expression below adds
            // nothing. For any thread priority in -20..19, (priority + 20) shr 6 is 0, so
            // lengthSeed is -19.
            val quartSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            decryptShorts(
                (ViewConfiguration.getEdgeSlop() shr 16).toShort(),
                (ViewConfiguration.getScrollBarSize() shr 8) + 1351915699,
                (-57 - View.MeasureSpec.getMode(0)).toByte(),
                -941019937 - (if (quartSeconds > 0.0) 1 else if (quartSeconds == 0.0) 0 else -1),
                -19 - ((Process.getThreadPriority(0) + 20) shr 6),
                tagName
            )
            val tagKey = (tagName[0] as String).intern()
            // The value is serialized through context, so Gson's registered adapters for the
            // property's type decide its JSON form.
            val tagValue: JsonElement?
            if (context != null) {
                val counter = listenerIndex + 55
                runIndex = counter % 128
                if (counter % 2 != 0) {
                    context.serialize(tag)
                    throw NullPointerException()
                }
                tagValue = context.serialize(tag)
            } else {
                tagValue = null
            }
            request.add(tagKey, tagValue)

            val videoPathName = arrayOfNulls<Any>(1)
            decryptChars(
                8 - KeyEvent.getModifierMetaStateMask().toByte(),
                (49 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte(),
                "",
                videoPathName
            )
            // context?.serialize gives null when context is null. This matches the explicit null
            // branches used for other properties.
            request.add((videoPathName[0] as String).intern(), context?.serialize(videoPath))

            val bestShotPathName = arrayOfNulls<Any>(1)
            decryptChars(
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 12,
                (68 - (ViewConfiguration.getTapTimeout() shr 16)).toByte(),
                "",
                bestShotPathName
            )
            val bestShotPathKey = (bestShotPathName[0] as String).intern()
            val bestShotPathValue: JsonElement?
            if (context != null) {
                val counter = listenerIndex + 93
                runIndex = counter % 128
                if (counter % 2 != 0) {
                    context.serialize(bestShotPath)
                    throw NullPointerException()
                }
                bestShotPathValue = context.serialize(bestShotPath)
            } else {
                runIndex = (listenerIndex + 89) % 128
                bestShotPathValue = null
            }
            request.add(bestShotPathKey, bestShotPathValue)

            val preferredMediaPathName = arrayOfNulls<Any>(1)
            // uptimeMillis is positive once the device is running, so its compareTo(0L) is 1 and
            // the length is 18. Color.red(0) is 0, so the shift is 118.
            decryptChars(
                SystemClock.uptimeMillis().compareTo(0L) + 17,
                (118 - Color.red(0)).toByte(),
                "",
                preferredMediaPathName
            )
            request.add((preferredMediaPathName[0] as String).intern(), context?.serialize(preferredMediaPath))

            val losslessFramePathName = arrayOfNulls<Any>(1)
            decryptShorts(
                (ViewConfiguration.getScrollDefaultDelay() shr 16).toShort(),
                TextUtils.indexOf("", "", 0) + 1351915702,
                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) - 59).toByte(),
                -941019946 - TextUtils.lastIndexOf("", '0'),
                -19 - ((Process.getThreadPriority(0) + 20) shr 6),
                losslessFramePathName
            )
            val losslessFramePathKey = (losslessFramePathName[0] as String).intern()
            val losslessFramePathValue: JsonElement?
            if (context != null) {
                listenerIndex = (runIndex + 31) % 128
                losslessFramePathValue = context.serialize(losslessFramePath)
            } else {
                losslessFramePathValue = null
            }
            request.add(losslessFramePathKey, losslessFramePathValue)

            val additionalTagsName = arrayOfNulls<Any>(1)
            decryptChars(
                (ViewConfiguration.getJumpTapTimeout() shr 16) + 14,
                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 70).toByte(),
                "",
                additionalTagsName
            )
            // Uses the same length and shift arguments as the additionalTags key in the
            // document-photo builder. Both therefore decode the same key when both run, since only
            // the reflective results and shared tables could differ.
            request.add((additionalTagsName[0] as String).intern(), context?.serialize(additionalTags))

            val hashName = arrayOfNulls<Any>(1)
            decryptChars(
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 4,
                (103 - TextUtils.lastIndexOf("", '0')).toByte(),
                "",
                hashName
            )
            request.add((hashName[0] as String).intern(), context?.serialize(hash))

            val metaDataName = arrayOfNulls<Any>(1)
            decryptChars(
                10 - Process.getElapsedCpuTime().compareTo(0L),
                (View.combineMeasuredStates(0, 0) + 39).toByte(),
                "",
                metaDataName
            )
            val metaDataKey = (metaDataName[0] as String).intern()
            val metaDataValue: JsonElement?
            if (context != null) {
                metaDataValue = context.serialize(metaData)
                listenerIndex = (runIndex + 119) % 128
            } else {
                metaDataValue = null
            }
            request.add(metaDataKey, metaDataValue)

            val md5hashName = arrayOfNulls<Any>(1)
            decryptShorts(
                (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toShort(),
                1351915719 - (ViewConfiguration.getLongPressTimeout() shr 16),
                (Color.rgb(0, 0, 0) + 16777180).toByte(),
                (ViewConfiguration.getEdgeSlop() shr 16) - 941019949,
                KeyEvent.normalizeMetaState(0) - 19,
                md5hashName
            )
            request.add((md5hashName[0] as String).intern(), context?.serialize(md5hash))

            val iatName = arrayOfNulls<Any>(1)
            decryptShorts(
                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toShort(),
                (ViewConfiguration.getTapTimeout() shr 16) + 1351915727,
                (-42 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toByte(),
                -941019948 - KeyEvent.getDeadChar(0, 0),
                -19 - TextUtils.getTrimmedLength(""),
                iatName
            )
            val iatKey = (iatName[0] as String).intern()
            // Starts as null so that a missing context leaves the iat entry as JsonNull.
            var iatValue: JsonElement? = null
            if (context != null) {
                runIndex = (listenerIndex + 101) % 128
                iatValue = context.serialize(iat)
            }
            request.add(iatKey, iatValue)
            // Returned as JsonElement; the caller hands it straight back to Gson.
            return request
        }

        @Suppress("DuplicatedCode")
        private fun OzAbstractMedia.OzShotSet.serialize(context: JsonSerializationContext?): JsonElement {
            // Builds the JSON for a shot set. A fixed string entry comes first, then the values of
            // tag, archivePath, losslessFramePath, additionalTags, hash, metaData, md5hash and
            // iat, in that order, with null values stored as JsonNull.
            val request = JsonObject()
            val headerName = arrayOfNulls<Any>(1)
            val complexValue = TypedValue.complexToFloat(0)
            // complexToFloat(0) is 0.0f, so the sign expression is 0 and the length is 4, the same
            // length used for the first key of the other two builders.
            decryptChars(
                (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 4,
                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 22).toByte(),
                "",
                headerName
            )
            val headerKey = (headerName[0] as String).intern()
            val headerText = arrayOfNulls<Any>(1)
            decryptShorts(
                TextUtils.indexOf("", "", 0).toShort(),
                1351915736 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                (-5 - TextUtils.indexOf("", "", 0)).toByte(),
                -941019939 - ImageFormat.getBitsPerPixel(0),
                -19 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                headerText
            )
            // The fixed entry's value is decoded by decryptShorts here, while the video builder
            // decodes it with decryptChars; both are added as plain strings.
            request.addProperty(headerKey, (headerText[0] as String).intern())

            val tagName = arrayOfNulls<Any>(1)
            decryptShorts(
                View.resolveSizeAndState(0, 0, 0).toShort(),
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1351915699,
                (Color.green(0) - 57).toByte(),
                -941019937 - View.MeasureSpec.getMode(0),
                -18 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                tagName
            )
            val tagKey = (tagName[0] as String).intern()
            val tagValue: JsonElement?
            if (context != null) {
                tagValue = context.serialize(tag)
                listenerIndex = (runIndex + 91) % 128
            } else {
                tagValue = null
            }
            request.add(tagKey, tagValue)

            val archivePathName = arrayOfNulls<Any>(1)
            val complexValue1 = TypedValue.complexToFloat(0)
            decryptShorts(
                (ImageFormat.getBitsPerPixel(0) + 1).toShort(),
                1351915738 - TextUtils.indexOf("", '0'),
                (TextUtils.indexOf("", '0', 0, 0) + 37).toByte(),
                -941019956 - (if (complexValue1 > 0.0f) 1 else if (complexValue1 == 0.0f) 0 else -1),
                -19 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                archivePathName
            )
            val archivePathKey = (archivePathName[0] as String).intern()
            val archivePathValue: JsonElement?
            if (context != null) {
                val counter = listenerIndex + 31
                runIndex = counter % 128
                if (counter % 2 != 0) {
                    context.serialize(archivePath)
                    throw NullPointerException()
                }
                archivePathValue = context.serialize(archivePath)
            } else {
                archivePathValue = null
            }
            request.add(archivePathKey, archivePathValue)

            val losslessFramePathName = arrayOfNulls<Any>(1)
            decryptShorts(
                (Process.myPid() shr 22).toShort(),
                KeyEvent.getModifierMetaStateMask().toByte() + 1351915703,
                (-59 - Color.alpha(0)).toByte(),
                -941019945 - View.getDefaultSize(0, 0),
                (ViewConfiguration.getLongPressTimeout() shr 16) - 19,
                losslessFramePathName
            )
            val losslessFramePathKey = (losslessFramePathName[0] as String).intern()
            val losslessFramePathValue: JsonElement?
            if (context != null) {
                listenerIndex = (runIndex + 91) % 128
                losslessFramePathValue = context.serialize(losslessFramePath)
            } else {
                losslessFramePathValue = null
            }
            request.add(losslessFramePathKey, losslessFramePathValue)

            val additionalTagsName = arrayOfNulls<Any>(1)
            val quartSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            // convertQuartSecToDecDegrees(0) is 0.0, so the length is 14 and the shift below is
            // 70, the same pair the other builders pass for additionalTags.
            val additionalTagsLength = (if (quartSeconds > 0.0) 1 else if (quartSeconds == 0.0) 0 else -1) + 14
            val quartSeconds1 = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            decryptChars(
                additionalTagsLength,
                (70 - (if (quartSeconds1 > 0.0) 1 else if (quartSeconds1 == 0.0) 0 else -1)).toByte(),
                "",
                additionalTagsName
            )
            val additionalTagsKey = (additionalTagsName[0] as String).intern()
            val additionalTagsValue: JsonElement?
            if (context != null) {
                runIndex = (listenerIndex + 109) % 128
                additionalTagsValue = context.serialize(additionalTags)
            } else {
                additionalTagsValue = null
            }
            request.add(additionalTagsKey, additionalTagsValue)

            val hashName = arrayOfNulls<Any>(1)
            decryptChars(
                (ViewConfiguration.getEdgeSlop() shr 16) + 4,
                (104 - Gravity.getAbsoluteGravity(0, 0)).toByte(),
                "",
                hashName
            )
            val hashKey = (hashName[0] as String).intern()
            val hashValue: JsonElement?
            if (context != null) {
                runIndex = (listenerIndex + 27) % 128
                hashValue = context.serialize(hash)
            } else {
                hashValue = null
            }
            request.add(hashKey, hashValue)

            val metaDataName = arrayOfNulls<Any>(1)
            decryptChars(
                TextUtils.getOffsetAfter("", 0) + 9,
                ((Process.myTid() shr 22) + 39).toByte(),
                "",
                metaDataName
            )
            val metaDataKey = (metaDataName[0] as String).intern()
            val metaDataValue: JsonElement?
            if (context != null) {
                metaDataValue = context.serialize(metaData)
                listenerIndex = (runIndex + 125) % 128
            } else {
                metaDataValue = null
            }
            request.add(metaDataKey, metaDataValue)

            val md5hashName = arrayOfNulls<Any>(1)
            decryptShorts(
                View.getDefaultSize(0, 0).toShort(),
                ((Process.getThreadPriority(0) + 20) shr 6) + 1351915719,
                (View.MeasureSpec.makeMeasureSpec(0, 0) - 36).toByte(),
                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 941019950,
                -19 - View.MeasureSpec.getMode(0),
                md5hashName
            )
            // md5hash and iat use the null-safe call directly, so they add JsonNull when context
            // is null.
            request.add((md5hashName[0] as String).intern(), context?.serialize(md5hash))

            val iatName = arrayOfNulls<Any>(1)
            decryptShorts(
                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toShort(),
                1351915728 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                (KeyEvent.normalizeMetaState(0) - 43).toByte(),
                View.combineMeasuredStates(0, 0) - 941019948,
                -19 - Gravity.getAbsoluteGravity(0, 0),
                iatName
            )
            request.add((iatName[0] as String).intern(), context?.serialize(iat))
            // Carries no photo or video path, only the archive and lossless-frame paths.
            return request
        }

        @Suppress("DuplicatedCode")
        private fun OzAbstractMedia.OzDocumentPhoto.serialize(context: JsonSerializationContext?): JsonElement {
            // Builds the JSON for a document photo. A fixed string entry comes first, then the
            // values of tag, photoPath, additionalTags and metaData. This builder adds no hash,
            // md5hash or iat entries.
            val request = JsonObject()
            val headerName = arrayOfNulls<Any>(1)
            // Color.argb(0, 0, 0, 0) is 0, so the length is 4, matching the other builders' first
            // key.
            decryptChars(
                4 - Color.argb(0, 0, 0, 0),
                (Process.getElapsedCpuTime().compareTo(0L) + 21).toByte(),
                "",
                headerName
            )
            val headerKey = (headerName[0] as String).intern()
            val headerText = arrayOfNulls<Any>(1)
            decryptShorts(
                (-1 - MotionEvent.axisFromString("")).toShort(),
                1351915730 - View.combineMeasuredStates(0, 0),
                (-54 - TextUtils.indexOf("", "", 0)).toByte(),
                -941019941 - View.MeasureSpec.getMode(0),
                -19 - TextUtils.indexOf("", "", 0, 0),
                headerText
            )
            // As in the other builders, the fixed entry always appears, whatever the media's field
            // values.
            request.addProperty(headerKey, (headerText[0] as String).intern())

            val tagName = arrayOfNulls<Any>(1)
            decryptShorts(
                (ViewConfiguration.getWindowTouchSlop() shr 8).toShort(),
                1351915699 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                (TextUtils.getCapsMode("", 0, 0) - 57).toByte(),
                -941019937 - (ViewConfiguration.getEdgeSlop() shr 16),
                TextUtils.getOffsetBefore("", 0) - 19,
                tagName
            )
            val tagKey = (tagName[0] as String).intern()
            val tagValue: JsonElement?
            if (context != null) {
                runIndex = (listenerIndex + 13) % 128
                tagValue = context.serialize(tag)
            } else {
                tagValue = null
            }
            request.add(tagKey, tagValue)

            val photoPathName = arrayOfNulls<Any>(1)
            decryptChars(
                View.resolveSizeAndState(0, 0, 0) + 9,
                (Color.red(0) + 90).toByte(),
                "",
                photoPathName
            )
            val photoPathKey = (photoPathName[0] as String).intern()
            val photoPathValue: JsonElement?
            if (context != null) {
                val counter = listenerIndex + 41
                runIndex = counter % 128
                if (counter % 2 != 0) {
                    photoPathValue = context.serialize(photoPath)
                    @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                    val trap = 42 / 0
                } else {
                    photoPathValue = context.serialize(photoPath)
                }
            } else {
                photoPathValue = null
            }
            request.add(photoPathKey, photoPathValue)

            val additionalTagsName = arrayOfNulls<Any>(1)
            decryptChars(
                (Process.myPid() shr 22) + 14,
                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 70).toByte(),
                "",
                additionalTagsName
            )
            // The null check is written inverted here, but the outcome matches the other
            // properties: null context gives JsonNull.
            val additionalTagsKey = (additionalTagsName[0] as String).intern()
            val additionalTagsValue: JsonElement?
            if (context == null) {
                additionalTagsValue = null
            } else {
                listenerIndex = (runIndex + 3) % 128
                additionalTagsValue = context.serialize(additionalTags)
            }
            request.add(additionalTagsKey, additionalTagsValue)

            val metaDataName = arrayOfNulls<Any>(1)
            decryptChars(
                9 - View.getDefaultSize(0, 0),
                (39 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte(),
                "",
                metaDataName
            )
            val metaDataKey = (metaDataName[0] as String).intern()
            // Initialized to null so the entry is present as JsonNull when context is missing.
            var metaDataValue: JsonElement? = null
            if (context != null) {
                listenerIndex = (runIndex + 75) % 128
                metaDataValue = context.serialize(metaData)
            }
            request.add(metaDataKey, metaDataValue)
            // Four property entries plus the fixed entry make up the whole photo object.
            return request
        }

        /**
         * Decodes [encoded] pairwise through a keyed character table and stores the result in `out[0]`.
         */
        private fun decryptChars(length: Int, shift: Byte, encoded: String?, out: Array<Any?>) {
            // source is the text that the pair walk and the lone-last-char step index into. All
            // positions below are read from it by index.
            val source = encoded?.toCharArray()
            val state = CharPairState()
            // The grid is rebuilt on each call: every alphabet char is passed through a static
            // helper found by reflection. Only the rebuilt copy is used, and the stored alphabet
            // stays in its encoded form.
            var table = alphabet
            if (table != null) {
                cipherTock = (cipherTick + 93) % 128
                val size = table.size
                val decodedTable = CharArray(size)
                for (i in 0 until size) {
                    cipherTock = (cipherTick + 15) % 128
                    val encodedChar = table[i]
                    val decodedChar: Char
                    try {
                        val args = arrayOf<Any?>(encodedChar.code)
                        // ReflectionCache.methods maps integer keys to Method objects. On a miss,
                        // the class is loaded, the method is resolved by name and int parameter,
                        // and the result is stored. The same key is used again for the width
                        // lookup below, so whichever call runs first fills the cache for both.
                        val methods = ReflectionCache.methods
                        var method = methods[-105353563]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (View.resolveSizeAndState(0, 0, 0) + 33718).toChar(),
                                2002 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                KeyEvent.getModifierMetaStateMask().toByte() + 34
                            ) as Class<*>
                            val nameOffset: Byte = -1
                            val nameSize = (nameOffset + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decryptName(nameOffset, nameSize.toShort(), (nameSize.toInt() or 0x35).toByte().toShort(), name)
                            // The method name comes from decryptName. Every call site passes size
                            // 0, so the name is a single char.
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[-105353563] = method
                        }
                        // invoke with a null receiver calls a static method. The boxed result must
                        // be a Char or the cast throws.
                        decodedChar = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps a thrown exception in InvocationTargetException.
                        // Rethrowing its cause lets callers see the original exception, and a
                        // Throwable without a cause is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    decodedTable[i] = decodedChar
                }
                table = decodedTable
            }
            // The grid width. Row and column arithmetic below uses width.code, and wrap-around is
            // computed modulo it.
            val width: Char
            try {
                val args = arrayOf<Any?>(alphabetWidth.code)
                val methods = ReflectionCache.methods
                var method = methods[-105353563]
                if (method == null) {
                    val classKey = (33718 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val cls = ReflectionCache.loadClass(
                        classKey,
                        2003 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        33 - Gravity.getAbsoluteGravity(0, 0)
                    ) as Class<*>
                    val nameOffset: Byte = -1
                    val nameSize = (nameOffset + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decryptName(nameOffset, nameSize.toShort(), (nameSize.toInt() or 0x35).toByte().toShort(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods[-105353563] = method
                }
                width = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // An odd length leaves one char without a partner. It is decoded alone by subtracting
            // shift; for length 5, pairedLength is 4, result[4] is source[4] minus shift, and
            // pairs cover 0..3.
            val result = CharArray(length)
            val pairedLength: Int
            if (length % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = (source!![pairedLength].code - shift).toChar()
            } else {
                pairedLength = length
            }
            // With pairedLength 0, the pair walk is skipped and the result holds only the lone
            // char, if any, before the final XOR.
            if (pairedLength > 1) {
                val startCounter = cipherTock + 55
                cipherTick = startCounter % 128
                // The parity of cipherTock + 55 picks the first pair index; the walk then steps by
                // two until it reaches pairedLength.
                state.position = if (startCounter % 2 != 0) 1 else 0
                while (true) {
                    val position = state.position
                    if (position >= pairedLength) {
                        break
                    }
                    val tick = cipherTick
                    val tock = tick + 67
                    cipherTock = tock % 128
                    state.first = source!![position]
                    state.second = source[if (tock % 2 == 0) position % 0 else position + 1]
                    // An identical pair skips the grid: both chars just have shift subtracted.
                    // With shift 22, two chars of code 100 both become 78.
                    if (state.first == state.second) {
                        cipherTock = (tick + 19) % 128
                        result[position] = (state.first.code - shift).toChar()
                        result[position + 1] = (state.second.code - shift).toChar()
                    } else {
                        val methods = ReflectionCache.methods
                        val column: Int
                        try {
                            // The helper receives the shared state object and the grid width, in a
                            // fixed order matching the parameter types resolved below. Its int
                            // result is compared with secondColumn to choose how the pair is
                            // mapped.
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state
                            )
                            var method = methods[-1250220914]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                    TextUtils.indexOf("", '0') + 1883,
                                    34 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
                                ) as Class<*>
                                val nameOffset: Byte = -1
                                val nameSize = (nameOffset + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decryptName(nameOffset, nameSize.toShort(), (nameSize.toInt() or 0x36).toByte().toShort(), name)
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(
                                    name[0] as String,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType
                                )
                                methods[-1250220914] = method
                            }
                            column = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // A result different from secondColumn leads to the row and rectangle
                        // rules below. An equal result goes to the second reflective helper.
                        if (column != secondColumn) {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // For the same row with width 5, column 0 wraps to (0 + 5 - 1) % 5 = 4
                            // and column 3 becomes 2. The shifted columns are written back into
                            // state.
                            if (firstRow == secondRow) {
                                // Same row: both characters move one column back
                                val firstColumn = (state.firstColumn + width.code - 1) % width.code
                                state.firstColumn = firstColumn
                                val shiftedSecondColumn = (secondColumn + width.code - 1) % width.code
                                state.secondColumn = shiftedSecondColumn
                                val pairPosition = state.position
                                result[pairPosition] = table!![firstRow * width.code + firstColumn]
                                result[pairPosition + 1] = table[secondRow * width.code + shiftedSecondColumn]
                            } else {
                                // Different rows and columns: swap the columns
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val pairPosition = state.position
                                // Each char takes the other's column in its own row. With width 5,
                                // rows 1 and 3 and columns 2 and 0, the outputs are table[1 * 5 +
                                // 0] = table[5] and table[3 * 5 + 2] = table[17].
                                result[pairPosition] = table!![firstRow * width.code + secondColumn]
                                result[pairPosition + 1] = table[secondIndex]
                            }
                        } else {
                            // For this case, a second static helper returns the grid index of the
                            // first output char. The second char is read at its own row and column
                            // as stored in state.
                            val index: Int
                            try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                )
                                var method = methods[-1690014509]
                                if (method == null) {
                                    val cls = ReflectionCache.loadClass(
                                        (SystemClock.elapsedRealtime().compareTo(0L) + 43196).toChar(),
                                        309 - (ViewConfiguration.getScrollBarSize() shr 8),
                                        31 - KeyEvent.getModifierMetaStateMask().toByte()
                                    ) as Class<*>
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = cls.getMethod(
                                        "",
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    methods[-1690014509] = method
                                }
                                index = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val pairPosition = state.position
                            result[pairPosition] = table!![index]
                            result[pairPosition + 1] = table[secondIndex]
                        }
                    }
                    // Advances to the next pair. The loop ends when position reaches or passes
                    // pairedLength.
                    state.position += 2
                }
            }
            // Every output char, including the lone char and identical pairs, is XORed last with
            // the same fixed constant. The grid and shift steps must therefore come before this
            // loop.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            // Returns through slot 0 of out because the method itself returns Unit; each caller
            // reads and casts out[0].
            out[0] = String(result)
        }

        /**
         * Decodes a string from the short or byte table, walking backwards from [offset], and stores it in `out[0]`.
         */
        private fun decryptShorts(shift: Short, offset: Int, mask: Byte, key: Int, lengthSeed: Int, out: Array<Any?>) {
            // cursor holds the read offset, the current and previous chars and the count of chars
            // produced. builder collects the output.
            val cursor = StreamCursor()
            val builder = StringBuilder()
            val lengthKeyValue = lengthKey
            var count: Int
            val marker: Int
            try {
                // A static two-int helper turns lengthSeed and lengthKey into the char count. A
                // result of -1 switches to reading the count from a table; any other result is
                // used as the count directly.
                val args = arrayOf<Any?>(lengthSeed, lengthKeyValue)
                val methods = ReflectionCache.methods
                var method = methods[-2063850973]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        (-16730700 - Color.rgb(0, 0, 0)).toChar(),
                        2441 - View.resolveSize(0, 0),
                        38 - TextUtils.getOffsetAfter("", 0)
                    ) as Class<*>
                    val nameOffset: Byte = -1
                    val nameSize = (nameOffset + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decryptName(nameOffset, nameSize.toShort(), nameSize.toShort(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[-2063850973] = method
                }
                count = (method as Method).invoke(null, *args) as Int
                marker = if (count == -1) 5 else 94
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // usesTable is 1 only when the helper returned -1. It also decides the extra start
            // offset and a counter update below.
            val usesTable = if (marker != 5) 0 else 1
            if (usesTable != 0) {
                // Maps each defaultBytes entry through a reflective byte lookup into a new array.
                // defaultBytes itself keeps its stored values.
                var bytes = defaultBytes
                if (bytes != null) {
                    cipherTick = (cipherTock + 33) % 128
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (i in 0 until size) {
                        val encodedByte = bytes[i]
                        val decodedByte: Byte
                        try {
                            val args = arrayOf<Any?>(encodedByte.toInt())
                            val methods = ReflectionCache.methods
                            var method = methods[1677967710]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 37092).toChar(),
                                    1717 - KeyEvent.normalizeMetaState(0),
                                    31 - Drawable.resolveOpacity(0, 0)
                                ) as Class<*>
                                val nameOffset: Byte = -1
                                val nameSize = (nameOffset + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decryptName(nameOffset, nameSize.toShort(), (nameSize.toInt() or 0x38).toByte().toShort(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods[1677967710] = method
                            }
                            decodedByte = (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = decodedByte
                    }
                    bytes = decoded
                }
                // With no byte table, the count comes from folderMetas at offset plus the
                // XOR-adjusted offsetKey. That entry is XORed with the fixed long, truncated to
                // Short, and adjusted by the XOR-adjusted lengthKey.
                if (bytes == null) {
                    count = ((folderMetas!![offset + (offsetKey.toLong() xor -0x1a7cc1810e889204L).toInt()].toLong()
                            xor -0x1a7cc1810e889204L).toInt().toShort()
                            + (lengthKey.toLong() xor -0x1a7cc1810e889204L).toInt()).toShort().toInt()
                } else {
                    // With a byte table, a reflective helper maps offset and offsetKey to the
                    // index of the count entry in defaultBytes.
                    val tableBytes = defaultBytes
                    val offsetKeyValue = offsetKey
                    val index: Int
                    try {
                        val args = arrayOf<Any?>(offset, offsetKeyValue)
                        val methods = ReflectionCache.methods
                        var method = methods[-2063850973]
                        if (method == null) {
                            val classKey = (46516 - TextUtils.getTrimmedLength("")).toChar()
                            val quartSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = ReflectionCache.loadClass(
                                classKey,
                                (if (quartSeconds > 0.0) 1 else if (quartSeconds == 0.0) 0 else -1) + 2441,
                                38 - KeyEvent.normalizeMetaState(0)
                            ) as Class<*>
                            val nameOffset: Byte = -1
                            val nameSize = (nameOffset + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decryptName(nameOffset, nameSize.toShort(), nameSize.toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods[-2063850973] = method
                        }
                        index = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Truncation to Byte limits this count to -128..127, while the folderMetas
                    // path allows the Short range.
                    count = ((tableBytes!![index].toLong() xor -0x1a7cc1810e889204L).toInt().toByte()
                            + (lengthKey.toLong() xor -0x1a7cc1810e889204L).toInt()).toByte().toInt()
                }
            }
            // A count of zero or less skips decoding, and out[0] receives an empty string.
            if (count > 0) {
                // Chars are read from the highest position down, since the loop below decrements
                // the offset. start is the last slot of the run, plus 1 on the table path.
                val start = offset + count - 2 + (offsetKey.toLong() xor -0x1a7cc1810e889204L).toInt()
                val extra: Int
                if (usesTable != 0) {
                    cipherTick = (cipherTock + 75) % 128
                    extra = 1
                } else {
                    extra = 0
                }
                // The cursor starts at the computed position, and the first char comes from the
                // helper below.
                cursor.offset = start + extra
                val charKeyValue = charKey
                val appended: Any?
                try {
                    // The first char is produced by a static helper that takes the cursor, key,
                    // charKey and builder. The object it returns is cast to StringBuilder, and
                    // cursor.current is appended to it.
                    val args = arrayOf<Any?>(cursor, key, charKeyValue, builder)
                    val methods = ReflectionCache.methods
                    var method = methods[2015480015]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (33719 - SystemClock.elapsedRealtime().compareTo(0L)).toChar(),
                            2002 - TextUtils.indexOf("", "", 0),
                            33 - TextUtils.getTrimmedLength("")
                        ) as Class<*>
                        val nameOffset: Byte = -1
                        val nameSeed = keyBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decryptName(nameOffset, (nameOffset + 1).toByte().toShort(), nameSeed.toShort(), name)
                        val objectType = Any::class.java
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod(name[0] as String, objectType, intType, intType, objectType)
                        methods[2015480015] = method
                    }
                    appended = (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(cursor.current)
                // Each later char is built from the previous one, so previous must be set before
                // the loop starts.
                cursor.previous = cursor.current
                // This copy XORs each byte with the fixed long directly. Only its nullness decides
                // which table the loop below reads.
                var bytes = defaultBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (i in 0 until size) {
                        decoded[i] = (bytes[i].toLong() xor -0x1a7cc1810e889204L).toInt().toByte()
                    }
                    bytes = decoded
                }
                // hasBytes is 1 when defaultBytes is non-null, which sends the loop to the byte
                // table instead of folderMetas.
                val hasBytes = if (bytes != null) 1 else 0
                cursor.count = 1
                // Adds count - 1 more chars. Each is the previous char plus ((value + shift)
                // truncated, XOR mask). With previous code 65, value 3, shift 2 and mask 1, (5 xor
                // 1) = 4 gives code 69.
                while (cursor.count < count) {
                    if (hasBytes == 0) {
                        // Reads and then decrements the offset. The sum with shift wraps in the
                        // Short range, and mask is sign-extended from Byte before the XOR.
                        val value = (folderMetas!![cursor.offset--].toLong() xor -0x1a7cc1810e889204L).toInt().toShort()
                        cursor.current = (cursor.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    } else {
                        cipherTick = (cipherTock + 105) % 128
                        // In the byte-table case, value + shift wraps to -128..127 before the XOR,
                        // so the step added to the previous char differs from the Short case for
                        // large values.
                        val value = (defaultBytes!![cursor.offset--].toLong() xor -0x1a7cc1810e889204L).toInt().toByte()
                        cursor.current = (cursor.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(cursor.current)
                    cursor.previous = cursor.current
                    cursor.count++
                }
            }
            // Always fills slot 0, with an empty string when count was zero or less.
            out[0] = builder.toString()
        }

        /**
         * Builds a short name from the running sums of [keyBytes] and stores it in `out[0]`.
         */
        private fun decryptName(offset: Byte, size: Short, seed: Short, out: Array<Any?>) {
            // index starts at offset + 4 and is incremented before each read, so with offset -1
            // the first byte read would be source[4].
            var index = offset + 4
            val source = keyBytes
            // The output length is size * 3 + 1. Every call site passes size 0, so the loop writes
            // one byte and returns before reading source.
            val length = size * 3 + 1
            var value = seed + 66
            val result = ByteArray(length)
            val last = length - 1
            var position = 0
            // Without a source array, the first byte is index + last instead of seed + 66.
            if (source == null) {
                value = index + last
            }
            while (true) {
                // Each value is truncated to a byte. The output step masks it with 0xff, so the
                // char codes fall in 0..255.
                result[position] = value.toByte()
                index++
                if (position == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each following byte is seed + 66 plus the running sum of the source bytes read
                // so far, so every byte depends on all earlier ones.
                position++
                value += source!![index]
            }
        }

        /**
         * JvmStatic exposes init0 as a static method of the companion's outer class for Java
         * callers. The companion's init block also calls it once when the class is initialized.
         */
        @JvmStatic
        fun init0() {
            // Sets only the two fields declared above the companion's init block, which keeps
            // these values from being replaced by later initializers.
            keyBytes = byteArrayOf()
            keySeed = 24
        }
    }
}
