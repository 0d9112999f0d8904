/*
 * Asks for one runtime permission, whose name is decrypted at runtime, and shows no screen of its
 * own. Callers use start, which stores a helper object in the companion and then launches the
 * activity. In onCreate, checkPermission either requests the permission or, if it is already
 * granted, calls onErrorAcessoBio on the helper and finishes. Once a request returns with the
 * matching code, the same callback runs whatever grantResults holds. Methods reached through
 * reflection are looked up once and kept in ReflectionCache.methodCache under fixed integer keys.
 */
package com.privora.acessobio_android

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import io.unico.sdk.capture.ResultCamera

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as CallbackClasses
import io.unico.sdk.capture.ReflectionCache as CipherClasses

class AskPermissionActivity : AppCompatActivity() {


    companion object {
        /**
         * onRequestPermissionsResult compares against this field, so if it is changed between the
         * request and the result, the activity finishes without calling the helper.
         */
        @JvmField
        var REQUEST_PERMISSION_CODE = 1
        /**
         * This is static state shared by every instance. start writes it and the callback paths
         * read it. It is never cleared, so a later start replaces it and a start without a helper
         * resets it to null.
         */
        private var helperActivity:Any? = null

        // Character table and key used by decrypt, byte table used by decodeName
        private val cipherTable = charArrayOf()
        private val cipherKey = '\u68ce'
        private val nameBytes = byteArrayOf()

        fun start(context: Context, helperActivity:Any? = null){
            // The helper must be stored before the activity starts, because onCreate can read it
            // right away.
            this.helperActivity = helperActivity

            val intent = Intent(context, AskPermissionActivity::class.java)
            context.startActivity(intent)
        }

        // Decodes an encrypted string by character pairs, using the mapped cipher table
        private fun decrypt(length: Int, encoded: String, shift: Byte): String {
            val input = encoded.toCharArray()
            val state = ResultCamera()
            // Each table entry passes through mapChar, so the stored table is never used directly.
            val table = CharArray(cipherTable.size) { mapChar(cipherTable[it]) }
            // The key is the mapped character's code. It serves as the row width when the code
            // turns a row and column into a table index.
            val key = mapChar(cipherKey).code
            val out = CharArray(length)
            val end: Int
            // An odd-length input leaves one last character without a partner. That character only
            // has shift subtracted here and skips the pair loop.
            if (length % 2 == 0) {
                end = length
            } else {
                end = length - 1
                out[end] = (input[end].code - shift).toChar()
            }
            if (end > 1) {
                state.position = 0
                while (state.position < end) {
                    val index = state.position
                    val first = input[index]
                    state.firstChar = first
                    val second = input[index + 1]
                    state.secondChar = second
                    // When both characters of a pair are identical, each one is shifted and no
                    // table lookup happens.
                    if (first == second) {
                        out[index] = (first.code - shift).toChar()
                        out[index + 1] = (second.code - shift).toChar()
                    } else {
                        // The reflected call reads the shared state object and returns the first
                        // character's column. The call also fills the row and column fields that
                        // the branches below read.
                        val cache = CipherClasses.methodCache
                        val firstColumn = try {
                            var method = cache[-1316062875]
                            if (method == null) {
                                val objectType = Any::class.java
                                val intType = Int::class.java
                                method = (CipherClasses.loadClass(343, 0.toChar(), 35) as Class<*>).getMethod(
                                    "",
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType
                                )
                                cache.put(-1316062875, method)
                            }
                            (method as Method).invoke(
                                null,
                                state, state, key, state, state, key, state, state, key, state, state, key, state
                            ) as Int
                        } catch (e: Throwable) {
                            // Reflection wraps failures, so the underlying cause is rethrown when
                            // there is one. Otherwise the caught throwable itself is rethrown.
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // When both characters share a column, the first index comes from a second
                        // reflected call.
                        if (firstColumn == secondColumn) {
                            val firstIndex = try {
                                var method = cache[-1139171801]
                                if (method == null) {
                                    val next = (nameBytes[1] + 1).toByte()
                                    val objectType = Any::class.java
                                    val intType = Int::class.java
                                    method = (CipherClasses.loadClass(712, 64743.toChar(), 66) as Class<*>).getMethod(
                                        decodeName(next, next, next.toShort()),
                                        objectType, objectType, intType, intType, objectType, objectType, intType,
                                        intType, objectType, intType, objectType
                                    )
                                    cache.put(-1139171801, method)
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, key, key, state, state, key, key, state, key, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The row and column are turned into a flat index. For example,
                            // secondRow 2, key 5 and secondColumn 3 give 2*5+3 = 13.
                            val secondIndex = state.secondRow * key + state.secondColumn
                            val position = state.position
                            out[position] = table[firstIndex]
                            out[position + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // When both characters share a row, each column moves back one
                                // place and wraps around. With key 5, column 0 becomes (0+5-1)%5 =
                                // 4 and column 3 becomes 2.
                                state.start = (state.start + key - 1) % key
                                state.secondColumn = (secondColumn + key - 1) % key
                                val position = state.position
                                out[position] = table[firstRow * key + state.start]
                                out[position + 1] = table[secondRow * key + state.secondColumn]
                            } else {
                                // When the row and column both differ, the two characters trade
                                // columns and keep their own rows.
                                val secondIndex = secondRow * key + state.start
                                val position = state.position
                                out[position] = table[firstRow * key + secondColumn]
                                out[position + 1] = table[secondIndex]
                            }
                        }
                    }
                    // The loop moves forward one pair at a time and stops before the odd tail that
                    // was handled earlier.
                    state.position += 2
                }
            }
            // Every output character, the odd tail included, is XORed with the same constant as a
            // final step.
            for (i in 0 until length) {
                out[i] = (out[i].code xor 0x359a).toChar()
            }
            return String(out)
        }

        // Maps a character through a method loaded by reflection
        private fun mapChar(c: Char): Char {
            try {
                val cache = CipherClasses.methodCache
                // The method is resolved only on the first call and then comes from the cache.
                var method = cache[-852166558]
                if (method == null) {
                    val seed = nameBytes[1]
                    val next = (seed + 1).toByte()
                    method = (CipherClasses.loadClass(1425, 41065.toChar(), 54) as Class<*>)
                        .getMethod(decodeName(next, next, (-seed).toByte().toShort()), Int::class.java)
                    cache.put(-852166558, method)
                }
                // The character's code goes into the reflected static method, and its result is
                // cast back to Char.
                return (method as Method).invoke(null, c.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a method name from the differences stored in nameBytes
        private fun decodeName(startByte: Byte, lengthByte: Byte, seed: Short): String {
            // For example, startByte 1 gives index 0, lengthByte 1 gives length 4, and seed 2
            // gives a starting value of 95.
            var index = 4 - startByte * 4
            val length = lengthByte * 3 + 1
            var value = 101 - seed * 3
            val out = CharArray(length)
            var position = -1
            val last = length - 1
            while (true) {
                position++
                out[position] = (value and 0xff).toChar()
                if (position == last) return String(out)
                value -= nameBytes[index]
                index++
            }
        }
    }

    /**
     * The permission list is built when the activity is constructed and holds exactly one
     * decrypted, interned name.
     */
    private val requiredPermissions = arrayOf(decrypt(41, "", 1).intern())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check runs on every creation, including when the activity is recreated.
        checkPermission()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A result with any other request code only closes the activity.
        if (requestCode != REQUEST_PERMISSION_CODE) {
            finish()
        } else {
            val helper = helperActivity
            // The helper is called whether the permission was granted or refused.
            if (helper != null) invokeHelperCallback(helper)
            finish()
        }
    }

    private fun checkPermission() {
        // The name is decrypted again here rather than taken from requiredPermissions.
        if (ContextCompat.checkSelfPermission(
                this,
                decrypt(41, "", 1).intern()
            ) != PackageManager.PERMISSION_GRANTED
        ) ActivityCompat.requestPermissions(
            this,
            requiredPermissions,
            REQUEST_PERMISSION_CODE
        ) else {
            val helper = helperActivity
            // With no helper and the permission already granted, the activity just closes.
            if(helper == null) finish()
            else {
                invokeHelperCallback(helper)
                finish()
            }
        }

    }

    // Calls onErrorAcessoBio on the helper through a class loaded by reflection
    private fun invokeHelperCallback(helper: Any) {
        try {
            val cache = CallbackClasses.methodCache
            var method = cache[-753856313]
            if (method == null) {
                // The class is loaded and the no-argument method is resolved once. The method is
                // then invoked with the helper as its receiver.
                method = (CallbackClasses.loadClass(0, 102, 21884.toChar()) as Class<*>)
                    .getMethod("onErrorAcessoBio")
                cache.put(-753856313, method)
            }
            (method as Method).invoke(helper)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
}
