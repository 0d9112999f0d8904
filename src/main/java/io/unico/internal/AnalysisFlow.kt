/*
 * Turns one round of per-analysis statuses into exactly one LivenessState emitted to a flow
 * collector, advancing a shared LivenessAnalyzer through its phases. Scored statuses are first
 * merged into the analyzer's stored per-frame values according to each key's score mode. The
 * merged scores then drive one to three evaluate calls, depending on hash.phase. Phase,
 * frameScores and bestFrame live on the analyzer and persist between calls, so the state emitted
 * depends on the order of earlier invocations. A private companion turns int arrays into strings
 * through a 16-round block routine whose round steps are looked up by reflection and cached.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.model.OzAction
import java.lang.reflect.Method
import kotlinx.coroutines.flow.FlowCollector
import io.unico.sdk.capture.ReflectionCache

/**
 * Holds one snapshot of statuses keyed by analysis id, the analyzer whose state it reads and
 * writes, and an optional bitmap that is handed on as the captured frame in OneShot flows.
 */
internal class AnalysisFlow(
    private val analysesMap: Map<String, AnalysisStatus>,
    private val hash: LivenessAnalyzer,
    private val bitmap: Bitmap?
) {

    /**
     * Emits exactly one state per call: either the Failure below, or the single result computed
     * from the analyzer's phase. Exceptions thrown by the analyzer or by reflection propagate
     * instead.
     */
    suspend operator fun invoke(
        collector: FlowCollector<LivenessState>
    ) {
        // With no statuses, nothing is scored, and phase and frameScores stay untouched before the
        // early return.
        if (analysesMap.isEmpty()) {
            val minVolume = AudioTrack.getMinVolume()
            collector.emit(
                LivenessState.Failure(
                    IllegalStateException(
                        decryptString(
                            intArrayOf(),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 16
                        ).intern()
                    )
                )
            )
            return
        }
        // Every stored frame key is visited, and its status is looked up by key.id. Keys without a
        // Scored status are dropped from scores and keep their stored values.
        val frameScores = hash.frameScores
        val scores = frameScores
            .mapNotNull { (key, values) ->
                val request = analysesMap[key.id]
                // Only the first mode counts. An empty modes list yields null, which falls through
                // to the else branch below.
                val mode = key.modes.firstOrNull()

                when (request) {
                    is AnalysisStatus.Scored -> {
                        // Stored frame values are re-aggregated together with the latest score
                        val (score, floats) = when (mode) {
                            // These modes collapse the history into one value: stored [0.5] with a
                            // new score of 0.7 passes [0.5, 0.7] to the aggregator, and only its
                            // result is stored. With no stored values, the raw score is used
                            // as-is.
                            ScoreMode.Running, ScoreMode.Accumulated -> {
                                val score = if (values.isEmpty()) {
                                    request.score
                                } else {
                                    mode!!.aggregator(values + request.score)
                                }
                                score to floatArrayOf(score)
                            }
                            ScoreMode.Windowed, ScoreMode.Sliding, ScoreMode.Recent -> {
                                // The window length comes from the Int returned by
                                // FrameKey.dispatch. For example, stored [0.2, 0.4, 0.6] with
                                // length 2 and a new score of 0.8 aggregates [0.4, 0.6, 0.8] and
                                // stores those same three values.
                                val window = values.takeLast(
                                    FrameKey.dispatch(
                                        arrayOf(key),
                                        -1267911401,
                                        1267911401,
                                        System.identityHashCode(key)
                                    ) as Int
                                ).toFloatArray()
                                val aggregate = mode!!.aggregator
                                // The same window is rebuilt here so that the stored array is the
                                // window plus the new score. This keeps the history bounded by the
                                // window length plus one.
                                aggregate(window + floatArrayOf(request.score)) to (values.takeLast(
                                    FrameKey.dispatch(
                                        arrayOf(key),
                                        -1267911401,
                                        1267911401,
                                        System.identityHashCode(key)
                                    ) as Int
                                ).toFloatArray() + floatArrayOf(request.score))
                            }
                            else -> (values.lastOrNull() ?: 0f) to values
                        }
                        // Overwrites the entry for a key taken from this same map, so later calls
                        // see the merged history.
                        hash.frameScores[key] = floats

                        key to score
                    }
                    else -> null
                }
            }
            .toMap()
        val oneShot = hash.action == OzAction.OneShot

        // Only Initial runs the Start check. Every other phase, including Active and Final, goes
        // through the Progress branch.
        val result = when (hash.phase) {
            LivenessAnalyzer.Phase.Initial -> {
                val (analytics, previewMetadata) = hash.evaluate(
                    LivenessAnalyzer.CheckMode.Start,
                    analysesMap,
                    scores
                )

                // Any result other than Passed triggers a dispatch call with the preview metadata
                // and both score inputs.
                if (analytics != CheckResult.Passed) {
                    LivenessAnalyzer.dispatch(
                        arrayOf(hash, previewMetadata, analysesMap, scores),
                        -387265358,
                        387265363,
                        System.currentTimeMillis().toInt()
                    )
                }
                // The timeout applies only in Initial phase, and a null timeout disables it. For
                // example, a start at 1000, a current time of 6500 and a timeout of 5000 give 5500
                // > 5000, so Timeout wins even over Passed and the phase is not advanced.
                if (hash.timeoutMillis != null &&
                    System.currentTimeMillis() - hash.startTimeMillis > hash.timeoutMillis
                ) {
                    LivenessState.Timeout
                } else {
                    when (analytics) {
                        CheckResult.NotReady -> LivenessState.NotReady
                        CheckResult.Rejected -> LivenessState.Rejected
                        CheckResult.Passed -> {
                            // Moving to Active sends the next call into the Progress branch.
                            hash.phase = LivenessAnalyzer.Phase.Active
                            if (oneShot) {
                                LivenessAnalyzer.dispatch(
                                    arrayOf(hash, bitmap),
                                    558150844,
                                    -558150842,
                                    System.currentTimeMillis().toInt()
                                )
                            }
                            LivenessState.Started
                        }
                        else -> previewMetadata?.toState() ?: LivenessState.Idle
                    }
                }
            }
            else -> {
                // Runs on every call after Initial. Rejected or Failed here end the analysis
                // regardless of phase.
                val (analytics, previewMetadata) = hash.evaluate(
                    LivenessAnalyzer.CheckMode.Progress,
                    analysesMap,
                    scores
                )

                when (analytics) {
                    CheckResult.NotReady -> LivenessState.NotReady
                    CheckResult.Rejected, CheckResult.Failed -> {
                        // finishAnalysis runs before Finished is emitted, with the same metadata
                        // that Finished carries.
                        hash.finishAnalysis(hash.action, previewMetadata, analysesMap, scores)
                        LivenessState.Finished(previewMetadata)
                    }
                    // Ready reports the analyzer's best frame, falling back to Idle when there is
                    // none.
                    CheckResult.Ready -> hash.bestFrame?.let { LivenessState.Captured(it) } ?: LivenessState.Idle
                    else -> if (hash.phase == LivenessAnalyzer.Phase.Final) {
                        // The Long returned by dispatch is used as a timestamp T. Holding is
                        // emitted while T + duration - now < holdThresholdMillis: for example,
                        // T=10000, duration 3000, now=12500 gives 500, which is below a threshold
                        // of 1000.
                        if ((LivenessAnalyzer.dispatch(
                                arrayOf(hash),
                                -1892447604,
                                1892447608,
                                System.currentTimeMillis().toInt()
                            ) as Long) + hash.phaseDurationMillis() - System.currentTimeMillis() <
                            hash.holdThresholdMillis
                        ) {
                            LivenessState.Holding
                        } else {
                            LivenessState.Idle
                        }
                    } else {
                        // Expired means more than the phase duration has passed since T: for
                        // example, T=10000, duration 3000, now=13500 gives 3500 > 3000.
                        val expired = System.currentTimeMillis() - (LivenessAnalyzer.dispatch(
                            arrayOf(hash),
                            -1892447604,
                            1892447608,
                            System.currentTimeMillis().toInt()
                        ) as Long) > hash.phaseDurationMillis()

                        // A third, Confirm-mode evaluation is made only outside Final phase.
                        when (hash.evaluate(LivenessAnalyzer.CheckMode.Confirm, analysesMap, scores).first) {
                            CheckResult.Reset -> {
                                LivenessAnalyzer.dispatch(
                                    arrayOf(hash, bitmap),
                                    558150844,
                                    -558150842,
                                    System.currentTimeMillis().toInt()
                                )
                                LivenessState.Idle
                            }
                            // A capture is reported only once the window has expired; before that,
                            // the call waits as Idle.
                            CheckResult.Captured -> if (expired) {
                                hash.bestFrame?.let { LivenessState.Captured(it) } ?: LivenessState.Idle
                            } else {
                                LivenessState.Idle
                            }
                            // Scan actions keep waiting until expiry. Every other action confirms
                            // immediately and moves to Final, after which Confirm is no longer
                            // evaluated.
                            CheckResult.Confirmed -> if (hash.action == OzAction.Scan && !expired) {
                                LivenessState.Idle
                            } else {
                                hash.phase = LivenessAnalyzer.Phase.Final
                                if (oneShot) {
                                    // In OneShot flows, the bitmap passed to this instance is
                                    // reported as the capture instead of Completed.
                                    LivenessState.Captured(bitmap)
                                } else {
                                    LivenessState.Completed
                                }
                            }
                            else -> if (expired) LivenessState.Expired else LivenessState.Idle
                        }
                    }
                }
            }
        }

        collector.emit(result)
    }

    private companion object {

        /**
         * Source table read by decodeBytes, starting at index + 5.
         */
        private val keyBytes: ByteArray? = byteArrayOf()
        /**
         * Both key arrays in decryptString are derived from this one array.
         */
        private val cipherKey: IntArray? = intArrayOf()

        // Decodes 32-bit words pairwise with a 16-round Feistel scheme whose round and
        // step functions are resolved reflectively and cached by id.
        private fun decryptString(encoded: IntArray, length: Int): String {
            // Shared block state: left and right hold the two halves, and index is the word
            // offset. It is passed to every reflected call.
            val state = CipherState()
            val block = CharArray(4)
            // Each input word yields two chars, so the output holds exactly two chars per word.
            val resultChars = CharArray(encoded.size * 2)

            // Each key word is passed through a reflected static int method. The Method is cached
            // under its id, so resolution happens at most once.
            var firstKey = cipherKey
            if (firstKey != null) {
                val decoded = IntArray(firstKey.size)
                for (i in firstKey.indices) {
                    val part = firstKey[i]
                    decoded[i] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[1923097960]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                (View.getDefaultSize(0, 0) + 36526).toChar(),
                                100 - (ViewConfiguration.getScrollBarSize() shr 8),
                                34 - Color.green(0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[1923097960] = method
                        }
                        (method as Method).invoke(null, part) as Int
                    } catch (t: Throwable) {
                        // Reflection wraps failures in InvocationTargetException, so the
                        // underlying cause is rethrown instead.
                        throw t.cause ?: t
                    }
                }
                firstKey = decoded
            }
            // The working key takes the length of the first decoded key. The rounds below index up
            // to workKey[17], so it needs at least 18 entries whenever there is input.
            val keySize = firstKey!!.size
            val workKey = IntArray(keySize)

            var secondKey = cipherKey
            if (secondKey != null) {
                val decoded = IntArray(secondKey.size)
                for (i in secondKey.indices) {
                    val part = secondKey[i]
                    decoded[i] = try {
                        val cache = ReflectionCache.methods
                        // This lookup uses the same cache id as the first key loop, so the Method
                        // resolved there is reused here.
                        var method = cache[1923097960]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 36525).toChar(),
                                KeyEvent.keyCodeFromString("") + 100,
                                34 - TextUtils.getOffsetBefore("", 0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[1923097960] = method
                        }
                        (method as Method).invoke(null, part) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                secondKey = decoded
            }
            // Only the second decoded key fills workKey. It must be at least keySize long, or
            // arraycopy throws.
            System.arraycopy(secondKey, 0, workKey, 0, keySize)

            state.index = 0
            // A block consumes two words, encoded[index] and encoded[index + 1], so the input
            // length must be even. Within this method, index is set only at the start, so
            // advancing depends on the calls that receive state.
            while (state.index < encoded.size) {
                var position = state.index
                val word = encoded[position]
                // toChar keeps the low 16 bits, so 0x12345678 splits into 0x1234 and 0x5678.
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (encoded[position + 1] shr 16).toChar()
                position++
                block[3] = encoded[position].toChar()
                // Joining the halves back gives left = encoded[index] and right = encoded[index +
                // 1].
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The key is swapped once before the rounds and once after the block.
                CipherState.swapKey(workKey)

                var round = 0
                while (round < 16) {
                    // Each round mixes the left half with one key word, applies the reflected
                    // round function, then swaps the halves.
                    state.left = state.left xor workKey[round]
                    val mixed = CipherState.mix(state.left)
                    val next = try {
                        val cache = ReflectionCache.methods
                        var method = cache[1053420058]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                (1 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                                TextUtils.indexOf("", "") + 771,
                                Gravity.getAbsoluteGravity(0, 0) + 52
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // decodeBytes writes the method name into name[0] before the lookup.
                            decodeBytes(0, 0, -1, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[1053420058] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    state.left = state.right
                    state.right = next
                    round++
                }

                val left = state.left
                val right = state.right
                // Key words 16 and 17 are applied crosswise, which undoes the swap from the last
                // round.
                val newRight = left xor workKey[16]
                state.right = newRight
                val newLeft = right xor workKey[17]
                state.left = newLeft
                // ushr extracts the high halves, so sign bits do not leak into the chars.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.swapKey(workKey)

                // Index counts words, so the block lands at chars index*2 to index*2+3: index 2
                // fills chars 4 to 7.
                val offset = state.index
                resultChars[offset * 2] = block[0]
                resultChars[offset * 2 + 1] = block[1]
                resultChars[offset * 2 + 2] = block[2]
                resultChars[offset * 2 + 3] = block[3]

                try {
                    val cache = ReflectionCache.methods
                    var method = cache[963877930]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar(),
                            Drawable.resolveOpacity(0, 0),
                            (KeyEvent.getMaxKeyCode() shr 16) + 33
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[963877930] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // The stripped table gives no characters, so the string is cut to what there is
            return String(resultChars, 0, minOf(length, resultChars.size))
        }

        /**
         * Builds a string of length*2 + 1 chars into out[0]. The first byte is key*4 + 65, and
         * each following byte subtracts the next table entry. For length 1 and index i, the bytes
         * are v, v - s[i+5] and v - s[i+5] - s[i+6].
         */
        private fun decodeBytes(key: Short, length: Byte, index: Short, out: Array<Any?>) {
            var value = key * 4 + 65
            val source = keyBytes
            var position = index + 4
            val size = length * 2 + 1
            val output = ByteArray(size)
            val last = size - 1
            // Without a table, the start value is lowered by the output size minus one.
            if (source == null) {
                value -= last
            }
            var offset = 0
            while (true) {
                // The position advances before each write, so the first entry read is index + 5.
                position++
                output[offset] = value.toByte()
                if (offset == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(size) { (output[it].toInt() and 0xFF).toChar() })
                    return
                }
                value -= source!![position]
                offset++
            }
        }
    }
}
