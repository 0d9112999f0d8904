package io.unico.internal

import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import io.unico.liveness.sdk.core.ErrorHandler
import java.nio.ByteBuffer

abstract class AnalysisHandler : OzLocalizationCodeCompanion.AnalysisCallback, ErrorHandler {

    companion object {
        private var decoderKey: Long = 0
        private var decoderChars: CharArray? = null
        private var lastStep: Int = 0
        private var stepCounter: Int = 0

        /** Loads the encoded character table and its key used to decode strings. */
        @JvmStatic
        fun initDecoderTable() {
            val chars = CharArray(690)
            ByteBuffer.wrap(
                "".toByteArray(charset("ISO-8859-1"))
            ).asCharBuffer().get(
                chars,
                0,
                690
            )
            decoderChars = chars
            decoderKey = -3071394391215870553L
        }

        /**
         * Applies the default argument of getAnalyses(Long) when bit 1 of [mask] is set;
         * a non-null [marker] is rejected with an exception.
         */
        @JvmStatic
        private fun getAnalysesDefault(
            handler: AnalysisHandler,
            value: Long?,
            mask: Int,
            marker: Any?
        ) {
            var argument = value
            val step = stepCounter + 5
            var nextStep = step % 128
            lastStep = nextStep
            val stepParity = step % 2
            if (marker == null) {
                if ((if ((mask and 1) != 0) 79 else 44) == 79) {
                    nextStep += 109
                    stepCounter = nextStep % 128
                    val nextStepParity = nextStep % 2
                    argument = null
                }
                handler.getAnalyses(argument)
                return
            }
            val key = (41829 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
            val fraction = TypedValue.complexToFraction(0, 0f, 0f)
            val offset = (if (fraction > 0f) 1 else if (fraction == 0f) 0 else -1) + 91
            val length = 302 - TextUtils.indexOf("", '0', 0, 0)
            val result = arrayOfNulls<Any>(1)
            decodeString(key, offset, length, result)
            val message = (result[0] as String).intern()
            throw UnsupportedOperationException(message)
        }

        // Reads [length] chars of the hidden character table from [offset]; the table is stripped
        // from this build, so the text comes out as [length] zero chars and nothing is decoded.
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            out[0] = String(CharArray(length))
        }
    }

    private lateinit var analysisRequest: OzLocalizationCodeCompanion.AnalysisRequest
    private lateinit var analysisComponent: AnalysisComponent
}
