/*
 * Routes a capture request through one of three steps chosen by a dispatchStartTemporaryDetach
 * value, calls one of five injected collaborators, and wraps the outcome in
 * getParentForAccessibility. AcessoBioListener first checks the request with a static call on
 * onStartTemporaryDetach; a match forces the onSystemClosedCameraTimeoutSession step. The
 * onUserClosedCameraManually step goes straight to the first collaborator, and every other step
 * takes a two-stage path. That path builds an isTemporarilyDetached result, unwraps it with
 * dispatchNestedPrePerformAccessibilityAction, then passes the content to a second stage. For the
 * onErrorAcessoBio step the first stage stores a value that the second stage reads, so the two
 * must run in that order on the same instance.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

/**
 * Holds the five collaborators: the first sends requests, the second transforms the request
 * payload, the third returns a pair, and the fourth and fifth finish the second stage.
 */
internal class getAccessibilityLiveRegion(
    private val onSystemChangedTypeCameraTimeoutFaceInference: setImportantForAccessibility,
    private val onErrorAcessoBio: onFilterTouchEventForSecurity,
    private val AskPermissionActivity: getKeyDispatcherState,
    private val start: dispatchVisibilityChanged,
    private val CameraXBaseActivity: dispatchGenericFocusedEvent,
) : dispatchCapturedPointerEvent {
    /**
     * Written only by the onErrorAcessoBio branch of the first stage and read only by the same
     * branch of the second stage. Nothing shown resets it, so a later request sees the value
     * stored by the most recent earlier one. While it is null, the second stage returns an error
     * hint instead of calling the fifth collaborator.
     */
    private var onRequestPermissionsResult: getVisibility? = null

    override suspend fun <T> AcessoBioListener(
        detach: onStartTemporaryDetach,
        detach1: dispatchStartTemporaryDetach
    ): getParentForAccessibility<T> {
        // The request is passed inside an array, together with two constants that are negatives of
        // each other and its identity hash. The result is cast to onFinishTemporaryDetach, so any
        // other return type throws ClassCastException.
        if ((onStartTemporaryDetach.onUserClosedCameraManually(
                arrayOf<Any?>(detach),
                1897506152,
                -1897506152,
                System.identityHashCode(detach)
            ) as onFinishTemporaryDetach) == onFinishTemporaryDetach.onSystemClosedCameraTimeoutSession
        ) {
            // When the check matches, the caller's step is ignored and the
            // onSystemClosedCameraTimeoutSession step is used.
            return onUserClosedCameraManually(detach, dispatchStartTemporaryDetach.onSystemClosedCameraTimeoutSession)
        }
        // This step skips the unwrap and second stage, so the first collaborator's result is
        // returned as is, typed T.
        return if (detach1 == dispatchStartTemporaryDetach.onUserClosedCameraManually) {
            onSystemChangedTypeCameraTimeoutFaceInference.onSystemChangedTypeCameraTimeoutFaceInference(detach)
        } else {
            onUserClosedCameraManually(detach, detach1)
        }
    }

    /**
     * First stage: turns the request into a getParentForAccessibility of isTemporarilyDetached,
     * either by sending a typed request through the first collaborator or by returning an error
     * hint.
     */
    private suspend fun onErrorAcessoBio(
        onSystemChangedTypeCameraTimeoutFaceInference: onStartTemporaryDetach,
        detach: dispatchStartTemporaryDetach
    ): getParentForAccessibility<isTemporarilyDetached> {
        return when (detach) {
            dispatchStartTemporaryDetach.onSystemClosedCameraTimeoutSession -> {
                // The payload from the request's AcessoBioListener() passes through the second
                // collaborator before being typed as isTemporarilyDetached and sent.
                this.onSystemChangedTypeCameraTimeoutFaceInference.onSystemChangedTypeCameraTimeoutFaceInference(
                    onSystemChangedTypeCameraTimeoutFaceInference.onSystemClosedCameraTimeoutSession(
                        isTemporarilyDetached::class.java,
                        this.onErrorAcessoBio.onErrorAcessoBio(onSystemChangedTypeCameraTimeoutFaceInference.AcessoBioListener()),
                    )
                )
            }

            dispatchStartTemporaryDetach.onErrorAcessoBio -> {
                // The third collaborator splits the payload into the value to send and a value
                // kept for the second stage.
                val pair =
                    AskPermissionActivity
                        .AcessoBioListener(onSystemChangedTypeCameraTimeoutFaceInference.AcessoBioListener())
                // Must be stored before returning, because the second stage of this step reads it
                // from the field, not from its arguments.
                onRequestPermissionsResult = pair.second
                this.onSystemChangedTypeCameraTimeoutFaceInference.onSystemChangedTypeCameraTimeoutFaceInference(
                    onSystemChangedTypeCameraTimeoutFaceInference
                        .onSystemClosedCameraTimeoutSession(
                            isTemporarilyDetached::class.java,
                            pair.first,
                        )
                )
            }

            // No collaborator is called for this step; the result is an error built from a decoded
            // message.
            dispatchStartTemporaryDetach.onUserClosedCameraManually ->
                getParentForAccessibility.onSystemChangedTypeCameraTimeoutFaceInference(
                    dispatchDisplayHint(
                        decodeString(
                            20 - View.MeasureSpec.getSize(0),
                            "",
                            (TextUtils.indexOf("", '0', 0, 0) + 82).toByte()
                        ).intern()
                    )
                )
        }
    }

    /**
     * Second stage: receives content that was already unwrapped and finishes it with the
     * collaborator that matches the step. Its result type T is chosen by the caller.
     */
    private fun <T> onSystemClosedCameraTimeoutSession(
        step: dispatchStartTemporaryDetach,
        content: isTemporarilyDetached,
        onSystemChangedTypeCameraTimeoutFaceInference: onStartTemporaryDetach
    ): getParentForAccessibility<T> =
        when (step) {
            // The fourth collaborator gets the content together with the request's
            // onUserClosedCameraManually() value.
            dispatchStartTemporaryDetach.onSystemClosedCameraTimeoutSession ->
                start.onSystemChangedTypeCameraTimeoutFaceInference(
                    content,
                    onSystemChangedTypeCameraTimeoutFaceInference.onUserClosedCameraManually()
                )

            dispatchStartTemporaryDetach.onErrorAcessoBio -> {
                // The fifth collaborator also needs the value that the first stage kept from the
                // third collaborator's pair.
                onRequestPermissionsResult?.let { task ->
                    CameraXBaseActivity.onErrorAcessoBio(
                        content,
                        onSystemChangedTypeCameraTimeoutFaceInference.onUserClosedCameraManually(),
                        task,
                    )
                } ?: run {
                    // convertQuartSecToDecDegrees(0) gives 0.0, so degreesSign is 0 and the length
                    // passed to decodeString is 10.
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val degreesSign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                    getParentForAccessibility.onSystemChangedTypeCameraTimeoutFaceInference(
                        dispatchDisplayHint(
                            decodeString(
                                10 - degreesSign,
                                "",
                                (Drawable.resolveOpacity(0, 0) + 78).toByte()
                            ).intern()
                        )
                    )
                }
            }

            dispatchStartTemporaryDetach.onUserClosedCameraManually ->
                getParentForAccessibility.onSystemChangedTypeCameraTimeoutFaceInference(
                    dispatchDisplayHint(
                        decodeString(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 20,
                            "",
                            (80 - TextUtils.lastIndexOf("", '0', 0)).toByte()
                        ).intern()
                    )
                )
        }

    /**
     * Chains the two stages: the first-stage result is unwrapped, and only non-null content
     * reaches the second stage.
     */
    private suspend fun <T> onUserClosedCameraManually(
        onSystemChangedTypeCameraTimeoutFaceInference: onStartTemporaryDetach,
        detach: dispatchStartTemporaryDetach
    ): getParentForAccessibility<T> {
        val result = onErrorAcessoBio(onSystemChangedTypeCameraTimeoutFaceInference, detach)

        // A null from the unwrap means the first stage produced no content; that is handled below.
        return dispatchNestedPrePerformAccessibilityAction
            .onSystemChangedTypeCameraTimeoutFaceInference(result)?.let { content ->
                onSystemClosedCameraTimeoutSession(
                    detach,
                    content,
                    onSystemChangedTypeCameraTimeoutFaceInference
                )
            } ?: run {
            // The failure hint is taken from the same first-stage result and returned as a result
            // typed T.
            val hint = dispatchNestedPrePerformAccessibilityAction
                .onErrorAcessoBio(result)

            getParentForAccessibility.onSystemChangedTypeCameraTimeoutFaceInference(hint)
        }
    }

    /**
     * Holds the shared decoding tables and the two message strings built from them when the class
     * loads.
     */
    companion object AcessoBioListener {
        /**
         * Byte table read by decodeMethodName; each byte after the first is subtracted from a
         * running value.
         */
        private var methodNameBytes: ByteArray? = null
        /**
         * Character table that decodeString indexes by row times keyCode plus column.
         */
        private var charTable: CharArray? = null
        /**
         * Mapped through a reflective method in decodeString to get keyCode, the row width of
         * charTable.
         */
        private var charKey = '\u0000'

        @JvmField
        var onSystemClosedCameraTimeoutSession: String

        @JvmField
        var onUserClosedCameraManually: String

        /**
         * The tables are set up first because both decodeString calls below read charTable,
         * charKey and, through decodeMethodName, methodNameBytes.
         */
        init {
            initMethodNameBytes()
            onSystemClosedCameraTimeoutSession()
            onSystemClosedCameraTimeoutSession = decodeString(
                Color.alpha(0) + 20,
                "",
                (TextUtils.indexOf("", '0', 0, 0) + 82).toByte()
            ).intern()
            onUserClosedCameraManually = decodeString(
                10 - (ViewConfiguration.getTouchSlop() shr 8),
                "",
                (78 - View.resolveSizeAndState(0, 0, 0)).toByte()
            ).intern()
        }

        /**
         * Public and static, so calling it again from elsewhere sets charTable and charKey back to
         * these values for every later decode.
         */
        @JvmStatic
        fun onSystemClosedCameraTimeoutSession() {
            charTable = charArrayOf()
            charKey = '\u68ce'
        }

        @JvmStatic
        fun initMethodNameBytes() {
            methodNameBytes = byteArrayOf()
        }

        /** Rebuilds an encoded string through the character table and the reflective helpers. */
        private fun decodeString(length: Int, encoded: String, key: Byte): String {
            // Reflective invoke wraps failures in InvocationTargetException; the catch rethrows
            // the cause so callers see the underlying exception.
            try {
                val source = encoded.toCharArray()
                val state = ResultCamera()
                var table = charTable
                // When a table exists, each of its characters is mapped through a reflective
                // Int-to-Char method, and the mapped copy replaces the table for this call only.
                if (table != null) {
                    val converted = CharArray(table.size)
                    for (index in table.indices) {
                        val cache = ReflectionCache.valueOf
                        // Lookups are cached in ReflectionCache.valueOf under an int key. The key
                        // lookup below uses the same key, so after the first loop it reuses this
                        // method without another getMethod.
                        var charMethod = cache[-852166558]
                        if (charMethod == null) {
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                TextUtils.getCapsMode("", 0, 0) + 1425,
                                ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 41065).toChar(),
                                54 - (ViewConfiguration.getTouchSlop() shr 8)
                            ) as Class<*>
                            charMethod = owner.getMethod(decodeMethodName(0, 1, -1), Int::class.javaPrimitiveType)
                            cache[-852166558] = charMethod
                        }
                        converted[index] = (charMethod as Method).invoke(null, table[index].code) as Char
                    }
                    table = converted
                }

                val keyCache = ReflectionCache.valueOf
                var keyMethod = keyCache[-852166558]
                if (keyMethod == null) {
                    val owner = ReflectionCache.onUserClosedCameraManually(
                        TextUtils.indexOf("", "", 0) + 1425,
                        ((ViewConfiguration.getScrollBarSize() shr 8) + 41065).toChar(),
                        54 - (ViewConfiguration.getTouchSlop() shr 8)
                    ) as Class<*>
                    keyMethod = owner.getMethod(decodeMethodName(0, 1, -1), Int::class.javaPrimitiveType)
                    keyCache[-852166558] = keyMethod
                }
                // keyCode serves as the row width: a table position is row * keyCode + column.
                val keyCode = ((keyMethod as Method).invoke(null, charKey.code) as Char).code

                val result = CharArray(length)
                val pairedLength: Int
                // With an odd length the last character has no partner, so it is decoded alone by
                // subtracting key. For example, length 5 gives pairedLength 4, and result[4] comes
                // from source[4] - key.
                if (length % 2 != 0) {
                    pairedLength = length - 1
                    result[pairedLength] = (source[pairedLength].code - key).toChar()
                } else {
                    pairedLength = length
                }

                // Characters are decoded two at a time
                if (pairedLength > 1) {
                    // state carries the loop index and the row and column values that the
                    // reflective calls read and the branches below use.
                    state.AcessoBioListener = 0
                    while (state.AcessoBioListener < pairedLength) {
                        val index = state.AcessoBioListener
                        val first = source[index]
                        state.onErrorAcessoBio = first
                        val second = source[index + 1]
                        state.onSystemChangedTypeCameraTimeoutFaceInference = second
                        // A pair of identical characters is not looked up in the table; each one
                        // is shifted down by key.
                        if (first == second) {
                            result[index] = (first.code - key).toChar()
                            result[index + 1] = (second.code - key).toChar()
                        } else {
                            val cache = ReflectionCache.valueOf
                            var matchMethod = cache[-1316062875]
                            if (matchMethod == null) {
                                val first0 = TextUtils.indexOf("", "") + 343
                                val maxVolume = AudioTrack.getMaxVolume()
                                val elapsed = SystemClock.elapsedRealtimeNanos()
                                val owner = ReflectionCache.onUserClosedCameraManually(
                                    first0,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                                    36 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                matchMethod = owner.getMethod(
                                    "",
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                cache[-1316062875] = matchMethod
                            }
                            // The same state object and keyCode are passed repeatedly; the branch
                            // that follows depends on how the result compares with
                            // state.CameraXBaseActivity.
                            val matched = (matchMethod as Method).invoke(
                                null,
                                state, state, keyCode,
                                state, state, keyCode,
                                state, state, keyCode,
                                state, state, keyCode,
                                state
                            ) as Int

                            val column = state.CameraXBaseActivity
                            // When the call's result equals the column value, the first index
                            // comes from a second reflective call and the second is built from
                            // state's row and column.
                            if (matched == column) {
                                var indexMethod = cache[-1139171801]
                                if (indexMethod == null) {
                                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val owner = ReflectionCache.onUserClosedCameraManually(
                                        713 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                        (64743 - Color.red(0)).toChar(),
                                        Color.alpha(0) + 66
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    indexMethod = owner.getMethod(
                                        decodeMethodName(0, 0, -1),
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    cache[-1139171801] = indexMethod
                                }
                                val firstIndex = (indexMethod as Method).invoke(
                                    null,
                                    state, state, keyCode, keyCode,
                                    state, state, keyCode, keyCode,
                                    state, keyCode, state
                                ) as Int
                                val secondIndex = state.onSystemClosedCameraTimeoutSession * keyCode + state.CameraXBaseActivity
                                val position = state.AcessoBioListener
                                result[position] = table!![firstIndex]
                                result[position + 1] = table[secondIndex]
                            } else {
                                val firstRow = state.onUserClosedCameraManually
                                val secondRow = state.onSystemClosedCameraTimeoutSession
                                // Characters in different rows take each other's column: the first
                                // uses column and the second uses state.start, each within its own
                                // row.
                                if (firstRow != secondRow) {
                                    val secondIndex = secondRow * keyCode + state.start
                                    val position = state.AcessoBioListener
                                    result[position] = table!![firstRow * keyCode + column]
                                    result[position + 1] = table[secondIndex]
                                } else {
                                    // In the same row, both columns move back by one and wrap.
                                    // With keyCode 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                                    state.start = (state.start + keyCode - 1) % keyCode
                                    state.CameraXBaseActivity = (column + keyCode - 1) % keyCode
                                    val position = state.AcessoBioListener
                                    result[position] = table!![firstRow * keyCode + state.start]
                                    result[position + 1] = table[secondRow * keyCode + state.CameraXBaseActivity]
                                }
                            }
                        }
                        // Advancing by two keeps the index even, so the loop stops exactly at
                        // pairedLength.
                        state.AcessoBioListener += 2
                    }
                }

                // The XOR runs on every character after table decoding, including the unpaired
                // last one set earlier.
                for (index in 0 until length) {
                    result[index] = (result[index].code xor 0x359a).toChar()
                }
                return String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /** Builds the name of a reflectively looked-up method from the byte table. */
        private fun decodeMethodName(count: Int, start: Int, offset: Int): String {
            // position is incremented before each read, so the first byte read is at offset + 5.
            var position = offset + 4
            val source = methodNameBytes
            var value = 101 - start * 3
            // The name always has an odd length. For example, count 2 gives size 5 and four loop
            // passes; count 0 gives one character and no reads.
            val size = count * 2 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            // With no table the first value is reflected around last. The loop below still reads
            // the table whenever count is above zero.
            if (source == null) {
                value = last - value
            }
            var index = 0
            bytes[index] = value.toByte()
            // Each later character is the previous value minus the next table byte, so the bytes
            // encode differences between neighbouring characters.
            while (index != last) {
                position++
                value -= source!![position]
                index++
                bytes[index] = value.toByte()
            }
            // Masking with 0xff maps each byte to 0..255 before it becomes a char, so negative
            // bytes do not produce high code points.
            return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
        }
    }
}
