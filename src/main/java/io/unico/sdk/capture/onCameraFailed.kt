/*
 * Builds the object graph for a camera capture flow and registers a factory for it with
 * ServiceLocator. inject hands ServiceLocator a lambda that runs buildInjection. buildInjection
 * pulls two prior registrations from ServiceLocator, then wires camera setup, a face-detection
 * callback, a document, a location chain built on LocationManager and Geocoder, logging and UI
 * into one AskPermissionActivity. That object is passed to equals.AcessoBioListener. The companion
 * decodes string literals through reflective Methods that it looks up once and keeps in
 * ReflectionCache.valueOf under fixed integer keys.
 */
package io.unico.sdk.capture

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import java.lang.reflect.Method
import java.util.Locale
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator

internal class onCameraFailed(private val context: Context) : setAccessibilityHeading {

    /**
     * Created once per instance, so every graph this instance builds shares the same detector.
     */
    private var faceDetector: insertTvStatus = detectFaces(context)

    override fun inject() {
        // The lambda calls buildInjection each time it runs, but its value is this instance rather
        // than the built graph.
        ServiceLocator.onUserClosedCameraManually(onCameraFailed::class) {
            buildInjection()
            this
        }
    }

    private fun buildInjection(): equals {

        val selfieCameraOpener = SelfieCameraOpener()

        val context = context
        // The UnicoCheckException registration must already exist; otherwise a NotImplementedError
        // is thrown whose message begins with the class's simple name.
        val exception: UnicoCheckException = (ServiceLocator.AcessoBioListener(UnicoCheckException::class)
            ?: throw NotImplementedError(
                UnicoCheckException::class.simpleName + decrypt("", 35339).intern()
            )) as UnicoCheckException
        val cameraSetup = selfieCameraOpener.onUserClosedCameraManually(
            context, exception, setVrModeEnabled(setHasTransientState.onErrorAcessoBio())
        )

        val detectCallback: setAnalizy = setAnalizy(faceDetector)

        val document = getColorBackgroundBottomDocument(detectCallback)

        // If getSystemService returns null or a different type, this cast throws.
        val locationManager: LocationManager = context.getSystemService(decrypt("", 5171).intern()) as LocationManager
        // The default locale is read only once, at build time, so a later locale change does not
        // reach this Geocoder.
        val locationFactory = values(locationManager, Geocoder(context, Locale.getDefault()))
        val locationFinder = onBackPressed(locationFactory)
        val location = getColorSilhouetteNeutral(locationFinder)

        val logging: start = start()

        // Same precondition as the exception lookup above, this time for getColorTextPopupError.
        val getColorTextPopupError: getColorTextPopupError =
            (ServiceLocator.AcessoBioListener(getColorTextPopupError::class)
                ?: throw NotImplementedError(
                    getColorTextPopupError::class.simpleName + decrypt("", 35339).intern()
                )) as getColorTextPopupError

        return equals
            .AcessoBioListener(
                AskPermissionActivity(
                    logging = logging,
                    document = document,
                    location = location,
                    cameraSetup = cameraSetup,
                    ui = UnicoCheckLoaderloadSdkInjections19(getColorTextPopupError)
                )
            )
    }

    companion object {
        /**
         * decrypt xors this with a second constant and applies the result as a mask to every
         * transformed value.
         */
        private const val STRING_KEY = 4792792841307533992L
        /**
         * Both IDs are keys into ReflectionCache.valueOf, so each Method is resolved through
         * getMethod only on first use.
         */
        private const val TRANSFORM_METHOD_ID = -36932451
        private const val ADVANCE_METHOD_ID = -682507279
        private val nameBytes = byteArrayOf()

        // Decodes an obfuscated string literal through the reflective helpers cached in ReflectionCache.
        private fun decrypt(encrypted: String, seed: Int): String {
            val chars = encrypted.toCharArray()
            val state = getDescription()
            // The seed is stored in the shared state object, which the reflective transform
            // receives twice per call.
            state.onErrorAcessoBio = seed
            val decoded = LongArray(chars.size)
            state.onSystemClosedCameraTimeoutSession = 0
            try {
                // The index moves only through advanceIndex, so the loop ends only if that
                // reflective call increments it.
                while (state.onSystemClosedCameraTimeoutSession < chars.size) {
                    val index = state.onSystemClosedCameraTimeoutSession
                    val methods = ReflectionCache.valueOf
                    var transform = methods[TRANSFORM_METHOD_ID]
                    if (transform == null) {
                        val holder = ReflectionCache.onUserClosedCameraManually(2064, 12642.toChar(), 92) as Class<*>
                        val first = nameBytes[0]
                        transform = holder.getMethod(
                            decodeName(first, first.toShort(), first.toShort()),
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        methods[TRANSFORM_METHOD_ID] = transform
                    }
                    val value = (transform as Method).invoke(null, chars[index].code, state, state) as Long
                    decoded[index] = value xor (STRING_KEY xor -0x7da1724b2e8fbc74L)
                    advanceIndex(state)
                }
                val result = CharArray(chars.size)
                // Reset is required because the first pass leaves the index at chars.size.
                state.onSystemClosedCameraTimeoutSession = 0
                while (state.onSystemClosedCameraTimeoutSession < chars.size) {
                    val index = state.onSystemClosedCameraTimeoutSession
                    // toChar keeps the low 16 bits. For example, 0x10041 becomes 65537, then char
                    // code 0x41.
                    result[index] = decoded[index].toInt().toChar()
                    advanceIndex(state)
                }
                return String(result)
            } catch (e: Throwable) {
                // Reports the underlying cause, so an InvocationTargetException from Method.invoke
                // surfaces as the original exception.
                throw e.cause ?: e
            }
        }

        private fun advanceIndex(state: getDescription) {
            val methods = ReflectionCache.valueOf
            var advance = methods[ADVANCE_METHOD_ID]
            if (advance == null) {
                val holder = ReflectionCache.onUserClosedCameraManually(1033, 35043.toChar(), 60) as Class<*>
                val first = nameBytes[0]
                advance = holder.getMethod(
                    decodeName(first, first.toShort(), (first + 1).toByte().toShort()),
                    Any::class.java, Any::class.java
                )
                methods[ADVANCE_METHOD_ID] = advance
            }
            (advance as Method).invoke(null, state, state)
        }

        /**
         * Output length is 1 - lengthSeed*4. The first byte is 115 - base, and each later byte
         * adds the next source byte, reading from index 4 - offset*2. With all inputs 0, the
         * length is 1 and no source byte is read.
         */
        private fun decodeName(offset: Byte, lengthSeed: Short, base: Short): String {
            var value = 115 - base
            val length = 1 - lengthSeed * 4
            val source = nameBytes
            var position = 4 - offset * 2
            val out = ByteArray(length)
            val last = length - 1
            var i = 0
            while (true) {
                // Overflow wraps when the running value is narrowed to a byte.
                out[i] = value.toByte()
                if (i == last) {
                    break
                }
                value += source[position++]
                i++
            }
            // Masking with 0xff maps negative bytes to chars 128–255 instead of sign-extending
            // them.
            return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
        }
    }
}
