/*
 * Runs a TensorFlow Lite image model and turns its output tensors into a map of named results.
 * Output specs load once on a background executor at construction, and analyze waits up to five
 * seconds each for them and for the interpreter before running. The input size starts at 240x320
 * and is replaced by the model's input tensor shape once the interpreter loads, and images are
 * resized to that size before inference. Any exception or error thrown inside analyze gives an
 * empty map. The model name comes from decodeString, which maps character pairs through a square
 * alphabet whose characters and width come from reflective calls.
 */
package io.unico.internal

import io.unico.sdk.capture.ReflectionCache as DecoderRuntime
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.ResizeOp

/**
 * TITLE: ImageModelRunner
 * DESCRIPTION: Runs a TensorFlow Lite model on an image and returns the model outputs keyed by name.
 * PARAMETERS: context - The context used to load the output specs
 * RETURNS: N/A
 */

internal class ImageModelRunner(context: Context) : InterpreterModel<TensorImage, Map<String, ModelOutput>>() {

    /**
     * Kept so the background spec loader, which receives the runner rather than the context, can
     * read it as runner.context.
     */
    private val context: Context = context
    /**
     * Width 240 and height 320 until onInterpreterLoaded replaces them; read by getPreviewSize and
     * by both resize steps, so callers before loading see the default.
     */
    private var mediaSize = Size(240, 320)

    // Load the output specs in the background
    private val outputSpecsFuture: Future<Map<String, OutputSpec>> =
        Executors.newSingleThreadExecutor().submit(Callable { loadOutputSpecs(this) })

    /**
     * The cast runs outside analyze's runCatching, so an input that is not a TensorImage throws
     * ClassCastException to the caller instead of yielding an empty map; the counter updates
     * around it leave the result unchanged.
     */
    override fun process(input: Any?): Any? {
        val tick = callCounter + 63
        callCounterShadow = tick % 128
        val result = analyze(input as TensorImage)
        val next = callCounter + 47
        callCounterShadow = next % 128
        return result
    }

    override fun onInterpreterLoaded(interpreter: Interpreter) {
        super.onInterpreterLoaded(interpreter)

        val tensorShape = interpreter.getInputTensor(0).shape()
        // Index 1 of the shape is taken as height and index 2 as width, and index 0 is ignored; a
        // shape of [1, 320, 240, 3] keeps Size(240, 320).
        mediaSize = Size(tensorShape[2], tensorShape[1])
        val tick = callCounter + 31
        callCounterShadow = tick % 128
    }

    /**
     * Returns whatever mediaSize holds at call time, so the value changes once the interpreter has
     * loaded.
     */
    fun getPreviewSize(): Size {
        val current = callCounterShadow
        val tick = current + 51
        callCounter = tick % 128
        val size = mediaSize
        val next = current + 5
        callCounter = next % 128
        return size
    }

    fun detectFromBitmap(bitmap: Bitmap): Map<String, ModelOutput> {

        // ResizeOp takes the target height first and then the width, so a 480x640 bitmap becomes
        // 240x320 under the default size.
        val imageProcessor = ImageProcessor.Builder()
            .add(ResizeOp(mediaSize.height, mediaSize.width, ResizeOp.ResizeMethod.BILINEAR))
            .build()
        // The float image type makes the loaded pixels float values, matching the buffer later
        // handed to the interpreter.
        val image = TensorImage(DataType.FLOAT32)
        image.load(bitmap)

        val processedImage: TensorImage = imageProcessor.process(image)

        val result = analyze(processedImage)
        val tick = callCounter + 83
        callCounterShadow = tick % 128
        if (tick % 2 == 0) {
            62 / 0
        }
        return result
    }

    /**
     * Waits up to 5 s for the specs and up to 5 s for the interpreter; a timeout throws
     * TimeoutException, which runCatching turns into an empty map, as it does for any failure
     * during resizing, inference or reading outputs.
     */
    @Suppress("MagicNumber")
    fun analyze(image: TensorImage): Map<String, ModelOutput> {
        return runCatching {
            var input = image

            val specs = outputSpecsFuture.get(5, TimeUnit.SECONDS)
            // The early returns leave analyze directly with an empty map, since runCatching is
            // inline.
            if (specs == null) {
                val tick = callCounter + 73
                callCounterShadow = tick % 128
                return emptyMap()
            }

            val interpreter = getInterpreter().get(5, TimeUnit.SECONDS) as Interpreter?
            if (interpreter == null) {
                val tick = callCounterShadow + 77
                callCounter = tick % 128
                return emptyMap()
            }

            // The counter update here leaves the outputs unchanged.
            val tick = callCounterShadow + 55
            callCounter = tick % 128
            // Keys are output tensor indices and values are fresh buffers from each spec; the
            // interpreter writes into them by index. If two specs share an index, associate keeps
            // only the last buffer, and both specs then read that one.
            val outputs = specs.values.associate { it.outputIndex() to it.createBuffer() }

            // Match the size of the image that the interpreter was loaded with, if necessary
            if (input.height != mediaSize.height) {
                // Only the height is compared, so an image with the right height but a different
                // width goes to the model unresized. createFrom builds a new TensorImage of the
                // same data type before the resize.
                val inputImage = TensorImage.createFrom(input, input.dataType)
                input = ImageProcessor.Builder()
                    .add(ResizeOp(mediaSize.height, mediaSize.width, ResizeOp.ResizeMethod.BILINEAR))
                    .build()
                    .process(inputImage)
            }

            // The image's backing buffer is passed as the model's only input, input 0.
            val byteBuffer: ByteBuffer = input.tensorBuffer.buffer
            interpreter.runForMultipleInputsOutputs(arrayOf(byteBuffer), outputs)

            // Each spec reads its own output buffer; a null reading drops that name, so the map
            // can hold fewer entries than there are specs.
            specs.entries.mapNotNull { (name, spec) ->
                spec.readOutput(outputs[spec.outputIndex()] as Any)?.let { output ->
                    val step = callCounter + 69
                    callCounterShadow = step % 128
                    name to output
                }
            }.toMap()
        }.getOrDefault(emptyMap())
    }

    /**
     * Counter parity picks one of two length and offset pairs, both computed from thread
     * priorities and mirrored characters, and passes them to decodeString with an empty encoded
     * string; the decoded string is interned before it is returned.
     */
    override fun getModelName(): String {
        val tick = callCounterShadow + 81
        callCounter = tick % 128
        val decoded: Any?
        if (tick % 2 != 0) {
            val length = (android.os.Process.getThreadPriority(1) * 87 - 126) * 65
            val offset = (59 ushr AndroidCharacter.getMirror('V').code).toByte()
            val result = arrayOfNulls<Any>(1)
            decodeString(length, offset, "", result)
            decoded = result[0]
        } else {
            val length = 13 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
            val offset = (AndroidCharacter.getMirror('0').code - 32).toByte()
            val result = arrayOfNulls<Any>(1)
            decodeString(length, offset, "", result)
            decoded = result[0]
        }
        val name = (decoded as String).intern()
        val next = callCounter + 43
        callCounterShadow = next % 128
        return name
    }

    companion object {

        /**
         * Companion properties initialise in textual order, so these two get their defaults before
         * the init block below runs, and initDecodeTable's values are not overwritten afterwards.
         */
        private var decodeTable: ByteArray? = null
        private var decodeSeed = 0

        init {
            initDecodeTable()
        }

        // Counters updated by the obfuscated code
        private var decodeCounter = 0
        /**
         * Each update adds a constant and takes the result modulo 128, keeping every counter in 0
         * to 127.
         */
        private var decodeCounterShadow = 1
        private var callCounter = 0
        private var callCounterShadow = 1

        /**
         * Read by decodeString as a row-major square grid whose side is the mapped key's code;
         * each character goes through a reflected method before use.
         */
        private var cipherAlphabet: CharArray? = charArrayOf()
        /**
         * Passed through the same reflected int-to-char method; the resulting character's code is
         * the grid width used in all index arithmetic.
         */
        private var cipherKey = '\u2e26'

        /**
         * Runs on the executor thread started in the constructor and only forwards to
         * OutputSpecRegistry with the runner's context.
         */
        private fun loadOutputSpecs(runner: ImageModelRunner): Map<String, OutputSpec> {
            val tick = callCounter + 5
            callCounterShadow = tick % 128
            val specs = OutputSpecRegistry.Companion.loadOutputSpecs(runner.context)
            val next = callCounterShadow + 3
            callCounter = next % 128
            return specs
        }

        // Decodes an obfuscated string with a digraph cipher over the cipher alphabet
        @JvmStatic
        private fun decodeString(length: Int, offset: Byte, encoded: String?, result: Array<Any?>) {
            // A null encoded string leaves chars null; every later character read goes through
            // chars.
            val chars: CharArray?
            if (encoded != null) {
                val tick = decodeCounterShadow + 25
                decodeCounter = tick % 128
                chars = encoded.toCharArray()
            } else {
                chars = null
            }
            // The state is passed into the reflected helpers below, and its row and column fields
            // are read back after those calls.
            val state = CipherState()
            val sourceAlphabet = cipherAlphabet
            var alphabet = sourceAlphabet
            if (sourceAlphabet != null) {
                // Builds a mapped copy of the alphabet one character at a time. The reflected
                // method is looked up once, stored in DecoderRuntime.methodCache under a fixed
                // key, and reused on later calls. A null alphabet is left null.
                val mapped = CharArray(sourceAlphabet.size)
                for (i in sourceAlphabet.indices) {
                    val current = sourceAlphabet[i]
                    val mappedChar = try {
                        val args = arrayOf<Any?>(current.code)
                        val cache: MutableMap<Any?, Any?> = DecoderRuntime.methodCache
                        var method = cache[-105353563]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val owner = DecoderRuntime.loadClass(
                                (33719 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                2002 - View.resolveSize(0, 0),
                                View.resolveSizeAndState(0, 0, 0) + 33
                            ) as Class<*>
                            val nameByte: Byte = 0
                            val nameLength: Byte = nameByte
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameByte, nameLength, nameLength.toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-105353563] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective invocation wraps thrown exceptions, so the cause is rethrown
                        // to surface the underlying failure; a throwable without a cause is
                        // rethrown as is.
                        throw e.cause ?: e
                    }
                    mapped[i] = mappedChar
                }
                alphabet = mapped
            }

            // Shares the cache entry with the alphabet mapping, so whichever lookup runs first
            // fills it for the other.
            val key = try {
                val args = arrayOf<Any?>(cipherKey.code)
                val cache: MutableMap<Any?, Any?> = DecoderRuntime.methodCache
                var method = cache[-105353563]
                if (method == null) {
                    val owner = DecoderRuntime.loadClass(
                        ((ViewConfiguration.getLongPressTimeout() shr 16) + 33718).toChar(),
                        2002 - (android.os.Process.myPid() shr 22),
                        (ViewConfiguration.getTouchSlop() shr 8) + 33
                    ) as Class<*>
                    val nameByte: Byte = 0
                    val nameLength: Byte = nameByte
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameByte, nameLength, nameLength.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-105353563] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // For an odd length the last character is decoded alone by subtracting the offset, and
            // pairs cover the rest: a length of 5 gives pairedLength 4 and output[4] = chars[4] -
            // offset.
            val output = CharArray(length)
            val pairedLength: Int
            if (length % 2 != 0) {
                pairedLength = length - 1
                output[pairedLength] = (chars!![pairedLength].code - offset).toChar()
                val tick = decodeCounter + 71
                decodeCounterShadow = tick % 128
            } else {
                pairedLength = length
            }

            // Walks the characters two at a time, recording each pair and its position in the
            // state; every step writes output[position] and output[position + 1].
            if (pairedLength > 1) {
                val tick = decodeCounterShadow + 9
                decodeCounter = tick % 128
                state.position = 0
                while (true) {
                    val position = state.position
                    if (position >= pairedLength) {
                        break
                    }
                    val first = chars!![position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    // Two equal characters skip the grid and are each shifted back by the offset.
                    if (first == second) {
                        output[position] = (first.code - offset).toChar()
                        output[position + 1] = (second.code - offset).toChar()
                    } else {
                        val cache: MutableMap<Any?, Any?>
                        val column: Int
                        try {
                            val args = arrayOf<Any?>(
                                state, state, key.code, state, state, key.code, state,
                                state, key.code, state, state, key.code, state
                            )
                            cache = DecoderRuntime.methodCache
                            var method = cache[-1250220914]
                            if (method == null) {
                                val owner = DecoderRuntime.loadClass(
                                    (MotionEvent.axisFromString("") + 1).toChar(),
                                    -16775334 - Color.rgb(0, 0, 0),
                                    (ViewConfiguration.getTouchSlop() shr 8) + 34
                                ) as Class<*>
                                // With decodeSeed at 139, 139 and 5 is 1, so nameByte is 1 and
                                // nameLength 0, and decodeName returns a single-character name.
                                val nameByte = (decodeSeed and 5).toByte()
                                val nameLength = (nameByte - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameByte, nameLength, nameLength.toShort(), name)
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java
                                )
                                cache[-1250220914] = method
                            }
                            // Provides the first character's column, which decides below between
                            // the same-column case and the row cases.
                            column = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        val secondColumn = state.secondColumn
                        // When both characters share a column, the first index comes from another
                        // reflected call, and the second is computed from the state's row and
                        // column.
                        if (column == secondColumn) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, key.code, key.code, state, state,
                                    key.code, key.code, state, key.code, state
                                )
                                var method = cache[-1690014509]
                                if (method == null) {
                                    val owner = DecoderRuntime.loadClass(
                                        (View.MeasureSpec.makeMeasureSpec(0, 0) + 43197).toChar(),
                                        309 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                        (android.os.Process.myTid() shr 22) + 32
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    method = owner.getMethod(
                                        "",
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    cache[-1690014509] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Row-major index: with a key code of 5, row 2 and column 3 give 2 * 5
                            // + 3 = 13.
                            val secondIndex = state.secondRow * key.code + state.secondColumn
                            val target = state.position
                            output[target] = alphabet!![firstIndex]
                            output[target + 1] = alphabet[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: each column moves one step left with wraparound via (c + k
                            // - 1) % k, so with k = 5 column 0 becomes 4 and column 3 becomes 2;
                            // the shifted columns are also written back into the state.
                            if (firstRow == secondRow) {
                                val firstColumn = (state.firstColumn + key.code - 1) % key.code
                                state.firstColumn = firstColumn
                                val shiftedSecondColumn = (secondColumn + key.code - 1) % key.code
                                state.secondColumn = shiftedSecondColumn
                                val target = state.position
                                output[target] = alphabet!![firstRow * key.code + firstColumn]
                                output[target + 1] = alphabet[secondRow * key.code + shiftedSecondColumn]
                            } else {
                                val secondIndex = secondRow * key.code + state.firstColumn
                                val target = state.position
                                output[target] = alphabet!![firstRow * key.code + secondColumn]
                                output[target + 1] = alphabet[secondIndex]
                            }
                        }
                    }
                    // Advances to the next pair; the loop ends once position reaches pairedLength.
                    state.position += 2
                }
            }

            val tick = decodeCounter + 111
            decodeCounterShadow = tick % 128
            // The XOR runs after pair decoding and covers every position, the odd trailing
            // character included.
            for (i in 0 until length) {
                output[i] = (output[i].code xor 0x359a).toChar()
            }
            result[0] = String(output)
        }

        // Decodes a reflected method name from the decode table
        @JvmStatic
        private fun decodeName(seed: Byte, count: Byte, offset: Short, result: Array<Any?>) {
            // Produces count * 4 + 1 characters: the first byte is seed + 119, and each following
            // byte is the previous value minus the next table entry, starting at index 4 - offset
            // * 4. With count 0 the loop stores one byte and returns before reading the table. A
            // null table lowers the start value by the length and moves the index one step. Bytes
            // become characters as unsigned values in 0 to 255.
            var value = seed + 119
            val length = count * 4 + 1
            val table = decodeTable
            var index = 4 - offset * 4
            val bytes = ByteArray(length)
            var written = 0
            if (table == null) {
                value += -length
                index++
            }
            while (true) {
                bytes[written] = value.toByte()
                if (++written == length) {
                    result[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                value += -table!![index]
                index++
            }
        }

        @JvmStatic
        fun initDecodeTable() {
            // Called from the companion init block; decodeSeed feeds the name bytes passed to
            // decodeName in decodeString.
            decodeTable = byteArrayOf()
            decodeSeed = 139
        }
    }
}
