/*
 * Routes the SDK's native work through one singleton that forwards each call to OzNative: license
 * checks, JWT key retrieval, byte encryption and decryption, loading TensorFlow Lite models from
 * assets, environment detection and image-plane copying. Log data goes to the native cipher in
 * fixed-size chunks whose outputs are concatenated, while connection payloads go in one piece.
 * verifyJwt gets a Base64 public key, builds an RSA key through a KeyFactory whose algorithm name
 * processApi computes at runtime, and checks the license token with a verifier chosen by API
 * level. The init block fills keyTable and the transform fields, which parseHandshake and
 * processApi read.
 */
package io.unico.liveness.sdk.core

import android.content.res.AssetManager
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.annotation.Keep

import io.unico.internal.CipherState
import io.unico.internal.CompatJwtVerifier
import io.unico.internal.LicenseCodec
import io.unico.internal.LicenseParameters
import com.auth0.jwt.algorithms.Algorithm

import java.io.File
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec

import com.auth0.jwt.JWT
import com.auth0.jwt.interfaces.JWTVerifier

import kotlin.math.sign

import org.tensorflow.lite.Interpreter
import io.unico.sdk.capture.ReflectionCache

object NativeLibWrapper {

    /** Chunk size used when encrypting log data through the native call. */
    private const val ANDROID_NATIVE_CHUNK_LIMIT = 8190

    /** Chunk size used when decrypting log data through the native call. */
    private const val ANDROID_NATIVE_CHUNK_LIMIT_MAX = 8192

    /**
     * Read only by parseHandshake, which walks it from an index derived from headerLength;
     * assigned once by initKeys.
     */
    private var keyTable: ByteArray? = null

    /**
     * These three values are each XORed with the same 64-bit mask in processApi before being mixed
     * into every output character.
     */
    private var transformArgument: Long = 0
    private var transformSource: Int = 0
    private var transformKey: Char = '\u0000'

    /**
     * Runs on first access to the object, so the table and constants are in place before any
     * member that reads them.
     */
    init {
        initKeys()
        initConstants()
    }

    private fun initKeys() {
        keyTable = byteArrayOf(
        )
    }

    private fun initConstants() {
        transformArgument = 3215836538712298818L
        transformSource = 1832792986
        transformKey = 13210.toChar()
    }

    @Keep
    private fun isLicenseValid(shaKey_bundleId: ByteArray, releaseMode: ByteArray, isServerBased: ByteArray): Boolean = OzNative.isLicenseValid(shaKey_bundleId, releaseMode, isServerBased)

    @Keep
    private fun getJWTToken(): String = OzNative.getJWTToken()

    /**
     * Encrypt side of the native cipher, used by encryptInChunks with keepCRLF 0 and by
     * encryptConnection with keepCRLF 1.
     */
    private fun setAnalyses(decryptedActionString: ByteArray, keepCRLF: Int): ByteArray = OzNative.setAnalyses(decryptedActionString, keepCRLF)

    /**
     * Decrypt side of the native cipher; the keepCRLF flag is 0 for log data and 1 for connection
     * data within this object.
     */
    @Keep
    private fun decryptByteArray(decryptedActionString: ByteArray, keepCRLF: Int): ByteArray = OzNative.decryptByteArray(decryptedActionString, keepCRLF)

    @Keep
    private fun encryptAsset(assetManager: AssetManager, assetFileName: String): Interpreter = OzNative.encryptAsset(assetManager, assetFileName)

    @Keep
    private fun decryptAsset(assetManager: AssetManager, assetFileName: String): Interpreter = OzNative.decryptAsset(assetManager, assetFileName)

    /**
     * Takes a file path; exposed publicly through verifyJwt(File).
     */
    @Keep
    private fun isVirtualEnvironmentDetected(assetFileName: String): Boolean = OzNative.isVirtualEnvironmentDetected(assetFileName)

    /**
     * Returns the native Boolean result as is; the strides describe the source plane layout and
     * outputRowStride the destination layout.
     */
    @Keep
    fun copyPlane(plane: ByteArray, planeRowStride: Int, planePixelStride: Int, pixelIndex: Int, outputBuffer: ByteBuffer, width: Int, height: Int, outputRowStride: Int, bytesPerPixel: Int): Boolean = OzNative.copyPlane(plane, planeRowStride, planePixelStride, pixelIndex, outputBuffer, width, height, outputRowStride, bytesPerPixel)

    @Keep
    fun putPairsSwapped(uvSource: ByteBuffer, uvSourceCount: Int, output: ByteArray, uIndex: Int, vIndex: Int): Boolean = OzNative.putPairsSwapped(uvSource, uvSourceCount, output, uIndex, vIndex)

    @Keep
    fun sampleNV12(output: ByteArray, yBuffer: ByteArray, yRowStride: Int, xCount: Int, height: Int): Boolean = OzNative.sampleNV12(output, yBuffer, yRowStride, xCount, height)

    @Keep
    fun extractPlaneCropped(plane: ByteBuffer, planeSize: Int, width: Int, height: Int, srcRowStride: Int, pixelStride: Int, cropWidth: Int, outputBuffer: ByteArray, outputOffset: Int, bytesToRead: Int, outputRowStride: Int): Boolean = OzNative.extractPlaneCropped(plane, planeSize, width, height, srcRowStride, pixelStride, cropWidth, outputBuffer, outputOffset, bytesToRead, outputRowStride)

    @JvmStatic
    fun loadNativeLibrary() {
        OzNative.load()
    }

    /** Builds a method name for reflective lookup from the key table. */
    private fun parseHandshake(headerLength: Byte, payloadLength: Int, hashWindow: Short, output: Array<Any?>) {
        // With headerLength 0 the table walk starts at index 4; entropy is the output length, so
        // payloadLength must be zero or negative for a positive size.
        var variance = 3 - headerLength * 4
        val entropy = 1 - payloadLength * 3
        // flowState is the first output byte; each later byte subtracts the next table entry from
        // the previous one.
        var flowState = 116 - hashWindow * 2
        val scramble = keyTable
        val checksum = ByteArray(entropy)
        var outPos = 0

        if (scramble == null) {
            flowState = -variance + entropy
        }
        // Every caller in this object passes payloadLength 0, so entropy is 1 and the loop stores
        // one byte and returns before reading the table.
        while (true) {
            variance++
            val skew = outPos + 1
            checksum[outPos] = flowState.toByte()
            if (skew == entropy) {
                // Each byte is masked to 0..255 and used directly as a char code, so no charset
                // decoding is involved.
                output[0] = String(CharArray(checksum.size) { (checksum[it].toInt() and 0xff).toChar() })
                return
            }
            val jitter = scramble!![variance]
            outPos = skew
            flowState = -jitter + flowState
        }
    }

    /** Decodes an obfuscated string with helpers that are looked up reflectively. */
    private fun processApi(
        action: Int,
        method: String,
        namespace: String,
        type: String,
        key: Char,
        metadata: Array<Any?>
    ) {
        // The three strings play distinct roles: method seeds signature, type seeds payload, and
        // namespace is the data transformed one char at a time.
        val table = type.toCharArray()
        val data = namespace.toCharArray()
        val seed = method.toCharArray()

        val state = CipherState()
        val signature = CharArray(seed.size)
        val payload = CharArray(table.size)

        System.arraycopy(seed, 0, signature, 0, seed.size)
        System.arraycopy(table, 0, payload, 0, table.size)

        // Needs method to have at least one char and type at least three, or these indexes are out
        // of bounds.
        signature[0] = (signature[0].code xor key.code).toChar()
        payload[2] = (payload[2].code + action).toChar()

        val resultHash = CharArray(data.size)
        state.index = 0
        // state.index drives the loop and is also read by the reflective helpers, so it must stay
        // in step with the output position.
        while (state.index < data.size) {
            // Each helper Method is resolved once, stored under a fixed integer key, and reused on
            // later iterations and later calls.
            val methods = ReflectionCache.methods
            var first = 0
            var second = 0
            try {
                var indexMethod = methods[428235435]
                if (indexMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        (android.os.Process.getGidForName("") + 1).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 2247,
                        (android.os.Process.myTid() shr 22) + 50
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    parseHandshake(0, 0, keyTable!!.size.toByte().toShort(), name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    methods[428235435] = indexMethod
                }
                // first and second are indices chosen by the helpers from state; first selects a
                // payload char, second a signature and payload slot.
                first = (indexMethod as Method).invoke(null, state) as Int
                var nextMethod = methods[-1711647489]
                if (nextMethod == null) {
                    nextMethod = (ReflectionCache.loadClass(
                        (TextUtils.getCapsMode("", 0, 0) + 43197).toChar(),
                        309 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 32
                    ) as Class<*>).getMethod("", Any::class.java)
                    methods[-1711647489] = nextMethod
                }
                second = (nextMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException, so the
                // cause is rethrown to surface the helper's own error.
                throw e.cause ?: e
            }

            // Cycles through the first four signature chars, so seed needs at least four chars
            // once the data is four chars or longer.
            val saltA = signature[state.index % 4].code * 32718
            val seedA = payload[first]
            try {
                var mixMethod = methods[-990976189]
                if (mixMethod == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val packedPosition1 = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = ReflectionCache.loadClass(
                        (46515 - packedPosition.sign).toChar(),
                        elapsedRealtimeNanos.sign + 2440,
                        packedPosition1.sign + 39
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    parseHandshake(0, 0, 1, name)
                    mixMethod = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-990976189] = mixMethod
                }
                (mixMethod as Method).invoke(null, state, saltA, seedA.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // seedB is read before payload[second] is overwritten, so it equals seedA.
            val saltB = signature[second].code * 32718
            val seedB = payload[first]
            val replacement = try {
                var charMethod = methods[-472419909]
                if (charMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        (KeyEvent.getDeadChar(0, 0) + 39440).toChar(),
                        (ViewConfiguration.getScrollBarSize() shr 8) + 2035,
                        35 - ExpandableListView.getPackedPositionType(0L)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    parseHandshake(0, 0, 0, name)
                    charMethod = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-472419909] = charMethod
                }
                (charMethod as Method).invoke(null, saltB, seedB.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Writing back into payload and signature feeds each step's result into later
            // iterations, so the steps must run in this order.
            payload[second] = replacement
            val current = state.current
            signature[second] = current
            val idx = state.index
            // The output char XORs state.current, the data char and the three masked transform
            // values; the final toChar keeps only the low 16 bits.
            val mixed = current.code.toLong() xor data[idx].code.toLong() xor (transformArgument xor 0x19c905af6d3e339aL)
            resultHash[idx] = ((transformSource.toLong() xor 0x19c905af6d3e339aL).toInt().toLong() xor mixed xor
                (transformKey.code.toLong() xor 0x19c905af6d3e339aL).toInt().toChar().code.toLong()).toInt().toChar()
            // Advanced only after all helpers ran, since they read the current index through
            // state.
            state.index = idx + 1
        }

        metadata[0] = String(resultHash)
    }

    @Keep
    fun decryptAsset(assetFileName: String): Interpreter {
        // Uses the SDK's required context for the AssetManager, then delegates to the native
        // overload.
        val assets = OzLivenessSDK.requireContext.assets
        return decryptAsset(assets, assetFileName)
    }

    /**
     * Chunks of 8190 bytes: 20000 bytes become 8190, 8190 and 3620, each encrypted separately and
     * concatenated.
     */
    @Keep
    fun encryptLogData(data: ByteArray): ByteArray = encryptInChunks(data, 0)

    /**
     * Chunks of 8192 bytes, a different size from the encrypt side; 16384 bytes become two chunks.
     */
    @Keep
    fun decryptLogData(data: ByteArray): ByteArray = decryptInChunks(data, 0)

    /**
     * Connection data is never chunked and always uses keepCRLF 1.
     */
    @Keep
    fun encryptConnection(connection: ByteArray): ByteArray =
        setAnalyses(connection, 1)

    @Keep
    fun decryptConnection(connection: ByteArray): ByteArray =
        decryptByteArray(connection, 1)

    private fun encryptInChunks(connection: ByteArray, keepCRLF: Int): ByteArray {
        return connection.processOrSplit(ANDROID_NATIVE_CHUNK_LIMIT, keepCRLF, this::setAnalyses)
    }

    private fun decryptInChunks(connection: ByteArray, keepCRLF: Int): ByteArray {
        return connection.processOrSplit(ANDROID_NATIVE_CHUNK_LIMIT_MAX, keepCRLF, this::decryptByteArray)
    }

    /**
     * The bundle key is converted with the platform default charset, while release mode and server
     * flag go through LicenseCodec.
     */
    fun isLicenseValidFor(appOrganization: LicenseParameters): Boolean = isLicenseValid(
        appOrganization.bundleKey().toByteArray(),
        LicenseCodec.encode(appOrganization.releaseMode()),
        LicenseCodec.encode(appOrganization.serverBased())
    )

    fun verifyJwt(licenseResponse: String, jwtToken: String?) {
        // A supplied token is decoded with LicenseCodec; otherwise the key comes from native code,
        // and either way it must be Base64 of an X.509 public key.
        val stringPublicKey = jwtToken?.let { LicenseCodec.decode(it) } ?: getJWTToken()
        val publicBytes = Base64.decode(stringPublicKey, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(publicBytes)

        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction with zero inputs gives 0, so the sign term adds nothing and action is
        // the base constant.
        val action = -1177073879 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val key = (46635 - zoomControlsTimeout.sign).toChar()
        val args = arrayOfNulls<Any>(1)
        // processApi writes the KeyFactory algorithm name into args[0].
        processApi(action, "", "", "", key, args)
        val kf = KeyFactory.getInstance((args.first() as String).intern())
        // The cast throws ClassCastException if the decoded key is not RSA.
        val publicKey = kf.generatePublic(keySpec) as RSAPublicKey
        // On API 26 and later the auth0 verifier is used; the null private key makes it
        // verify-only, and ignoreIssuedAt skips the iat claim.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val verifier: JWTVerifier = JWT.require(Algorithm.RSA256(publicKey, null))
                .ignoreIssuedAt()
                .build()
            // Nothing is returned; an invalid signature or failed claim check surfaces as the
            // exception verify throws.
            verifier.verify(licenseResponse)
        } else {
            CompatJwtVerifier().verify(licenseResponse, publicKey)
        }
    }

    fun verifyJwt(file: File): Boolean {
        // Returns the native environment-detection result for the file's absolute path.
        return isVirtualEnvironmentDetected(file.absolutePath)
    }

    /**
     * Splits [this] into chunks of [chunkSize] bytes, runs [processor]
     * per chunk, and concatenates the results. Used for both encrypt and
     * decrypt.
     */
    private fun ByteArray.splitProcess(
        chunkSize: Int,
        content: Int,
        processor: (ByteArray, Int) -> ByteArray
    ): ByteArray {
        // Results are kept and their sizes summed so the output array is allocated once at the
        // right length.
        val processed = mutableListOf<ByteArray>()

        var i = 0
        var totalSize = 0
        while (i < this.size) {
            // The last chunk may be shorter than chunkSize; processor output sizes need not match
            // the input sizes.
            val endIndex = minOf(i + chunkSize, this.size)
            val chunk = this.copyOfRange(i, endIndex)
            val processed1 = processor(chunk, content)
            processed.add(processed1)

            i += chunk.size
            totalSize += processed1.size
        }

        val result = ByteArray(totalSize)
        var resultIndex = 0
        for (bytes in processed) {
            bytes.copyInto(result, resultIndex)
            resultIndex += bytes.size
        }

        return result
    }

    /** Runs [processor] directly on inputs shorter than [chunkSize], otherwise chunk by chunk. */
    private fun ByteArray.processOrSplit(
        chunkSize: Int,
        content: Int,
        processor: (ByteArray, Int) -> ByteArray
    ): ByteArray = when {
        // An input exactly chunkSize long goes through splitProcess as a single chunk; an empty
        // array goes straight to the processor.
        this.size >= chunkSize -> {
            splitProcess(chunkSize, content, processor)
        }
        else -> {
            processor(this, content)
        }
    }
}
