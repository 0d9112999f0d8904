/*
 * Builds an isShown by fetching fourteen dependencies from ServiceLocator and passing them to
 * getNextFocusForwardId. Before the lookups, decrypt produces a suffix string by walking
 * encryptedChars through static methods found by reflection and cached in ReflectionCache.valueOf.
 * The suffix is used only in the message of the NotImplementedError raised when a type has no
 * registered instance. Every call to invoke repeats the whole resolution.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.ByteBuffer
import kotlin.reflect.KClass
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator

/**
 * Because the object is itself a () -> isShown, it can be handed directly to ServiceLocator as a
 * factory.
 */
object ShownResolver : () -> isShown {

    // Bytes a partir dos quais são montados os nomes dos métodos chamados por reflexão
    private val methodNameBytes: ByteArray? = byteArrayOf()

    // Tabela cifrada de onde as mensagens são decifradas; a tabela vem vazia, então lê-se só o que ela tem
    private val encryptedChars: CharArray = ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer().let {
        // The char count is the smaller of 1355 and what the buffer holds, so get never reads past
        // the end. asCharBuffer pairs every two bytes into one char.
        CharArray(minOf(1355, it.remaining())).also { chars -> it.get(chars, 0, chars.size) }
    }

    private const val CIPHER_KEY = 8195960618107694895L

    override fun invoke(): isShown {
        return resolveShown()
    }

    fun resolveShown(): isShown {
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // Color.blue(0) is 0, so the offset is 93. With a positive timeout and positive friction,
        // the seed is 23113 and the length is 28. A zero value for either one gives 23114 or 27.
        val suffix = decrypt(
            (23114 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar(),
            93 - Color.blue(0),
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 27
        ).intern()
        // These lookups run in order, and each one throws at the first missing type.
        val idLabeledBy = lookup(getNextFocusUpId::class, suffix)
        val idDescribedBy = lookup(setNextFocusRightId::class, suffix)
        val peekContentHeight = lookup(getNextFocusRightId::class, suffix)
        val onStart = lookup(onReceiveContent::class, suffix)
        val onStop = lookup(setOnReceiveContentListener::class, suffix)
        val getContentRecordable = lookup(onProvideAutofillVirtualStructure::class, suffix)
        val getHandleException = lookup(autofill::class, suffix)
        val isFinishPending = lookup(getAutofillId::class, suffix)
        val isCheckSizePending = lookup(getReceiveContentMimeTypes::class, suffix)
        val isProgressPending = lookup(getAutofillType::class, suffix)
        val getProgressInterval = lookup(setAutofillId::class, suffix)
        val getFinishTaskId = lookup(isImportantForAutofill::class, suffix)
        val getCheckDiskSpaceTaskId = lookup(setImportantForAutofill::class, suffix)
        val getDownloadLocalisationTaskId = lookup(
            getImportantForAutofill::class,
            suffix
        )
        // The last two arguments are passed in the opposite order from their lookups, so the
        // positions must match the callee's parameters, not the lookup order.
        return getNextFocusForwardId(
            idLabeledBy,
            idDescribedBy,
            peekContentHeight,
            onStart,
            onStop,
            getContentRecordable,
            getHandleException,
            isFinishPending,
            isCheckSizePending,
            isProgressPending,
            getProgressInterval,
            getFinishTaskId,
            getDownloadLocalisationTaskId,
            getCheckDiskSpaceTaskId
        )
    }

    private fun <T : Any> lookup(type: KClass<T>, s: String): T {
        // A missing instance raises NotImplementedError, with the type name followed by s as its
        // message. An instance of the wrong type makes Class.cast throw ClassCastException.
        return type.java.cast(ServiceLocator.AcessoBioListener(type)
            ?: throw NotImplementedError(type.simpleName + s))
    }

    // Decifra `length` caracteres da tabela a partir de `offset`, usando métodos obtidos por reflexão
    private fun decrypt(seed: Char, offset: Int, length: Int): String {
        try {
            val cursor = getGeolocation()
            val values = LongArray(length)
            // The cursor field serves as the loop counter. Only advance changes it, so removing
            // that call would stop the loop from ending.
            cursor.onSystemClosedCameraTimeoutSession = 0
            while (cursor.onSystemClosedCameraTimeoutSession < length) {
                val index = cursor.onSystemClosedCameraTimeoutSession
                val encrypted = encryptedChars[offset + index]
                val cache = ReflectionCache.valueOf
                var readMethod = cache[-1954120275]
                if (readMethod == null) {
                    val type = ReflectionCache.onUserClosedCameraManually(
                        TextUtils.indexOf("", "", 0) + 412,
                        (-1 - Process.getGidForName("")).toChar(),
                        44 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    ) as Class<*>
                    // The method is looked up once, stored under a fixed key, and reused for every
                    // later character and call.
                    readMethod = type.getMethod(methodName(0, 0, 0), Int::class.java)
                    cache[-1954120275] = readMethod
                }
                // A null receiver works only because the method is static. The boxed result must
                // be a Long, or the cast fails.
                val read = (readMethod as Method).invoke(null, encrypted.code) as Long
                var mixMethod = cache[472202916]
                if (mixMethod == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val type = ReflectionCache.onUserClosedCameraManually(
                        Color.green(0) + 186,
                        (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 38
                    ) as Class<*>
                    val longType = Long::class.java
                    mixMethod = type.getMethod("", longType, longType, longType, Int::class.java)
                    cache[472202916] = mixMethod
                }
                // For each character, the mix method receives the read value, its index,
                // CIPHER_KEY, and the seed's code.
                values[index] = (mixMethod as Method).invoke(
                    null,
                    read,
                    index.toLong(),
                    CIPHER_KEY,
                    seed.code
                ) as Long
                advance(cursor)
            }
            val chars = CharArray(length)
            cursor.onSystemClosedCameraTimeoutSession = 0
            while (cursor.onSystemClosedCameraTimeoutSession < length) {
                val index = cursor.onSystemClosedCameraTimeoutSession
                // toInt and then toChar keep only the low 16 bits of each long.
                chars[index] = values[index].toInt().toChar()
                advance(cursor)
            }
            return String(chars)
        } catch (e: Throwable) {
            // Repassa a causa real das chamadas por reflexão
            throw e.cause ?: e
        }
    }

    // Avança o cursor da decifração
    private fun advance(cursor: getGeolocation) {
        val cache = ReflectionCache.valueOf
        var advanceMethod = cache[-1691766329]
        if (advanceMethod == null) {
            val type = ReflectionCache.onUserClosedCameraManually(
                1425 - Color.argb(0, 0, 0, 0),
                (41065 - TextUtils.getOffsetAfter("", 0)).toChar(),
                -16777162 - Color.rgb(0, 0, 0)
            ) as Class<*>
            // The method takes two Object parameters, and the cursor is passed as both.
            advanceMethod = type.getMethod(methodName(1, 0, 0), Any::class.java, Any::class.java)
            cache[-1691766329] = advanceMethod
        }
        (advanceMethod as Method).invoke(null, cursor, cursor)
    }

    // Monta o nome de um método a partir de methodNameBytes
    private fun methodName(valueSeed: Int, lengthSeed: Int, offsetSeed: Int): String {
        var index = 4 - offsetSeed * 4
        val bytes = methodNameBytes
        // With lengthSeed 0, the name is a single character. The loop then returns right after
        // writing it, without reading methodNameBytes.
        val length = lengthSeed * 4 + 1
        // For example, methodName(0, 0, 0) yields one character with code 99, and methodName(1, 0,
        // 0) yields one with code 102.
        var value = valueSeed * 3 + 99
        val result = ByteArray(length)
        val last = length - 1
        if (bytes == null) {
            value = index + -value
            index++
        }
        var position = 0
        while (true) {
            result[position] = value.toByte()
            if (position == last) {
                // Masking with 0xff maps each byte to a char in the range 0 to 255 instead of a
                // sign-extended value.
                return String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
            }
            // Each further character is the previous value minus the next stored byte.
            value += -bytes!![index]
            index++
            position++
        }
    }
}
