/*
 * Builds identifiers from the SHA-256 hex digest of a time-seeded random int joined with the
 * clock, followed by a dash and the current milliseconds. The three public creators differ only in
 * their leading letter.
 */
package app.device2

import android.util.Log
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

object TransactionIdGenerator {
    private fun randomSeed(): Int {
        val currentTime = System.currentTimeMillis().toString()
        return SecureRandom(currentTime.toByteArray()).nextInt()
    }

    fun createDeviceId(): String {
        // The result is the letter, 64 hex characters, a dash and a millisecond count. The clock
        // is read separately each time, so the two times can differ.
        return "D" + (sha256Hex(randomSeed().toString() + System.currentTimeMillis()))  + "-" + System.currentTimeMillis()
    }

    fun createTransactionId(): String {
        return "T" + (sha256Hex(randomSeed().toString() + System.currentTimeMillis()))  + "-" + System.currentTimeMillis()
    }

    fun createAuthId(): String {
        return "A" + (sha256Hex(randomSeed().toString() + System.currentTimeMillis()))  + "-" + System.currentTimeMillis()
    }

    fun sha256Hex(input: String): String {

        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(input.toByteArray())

            val hash = digest.digest()

            val hexString = StringBuilder()
            for (b in hash) {
                //get the hex representation
                val hex = Integer.toHexString(0xff and b.toInt())
                // Masking with 0xff prints a byte of -1 as "ff". A value like 0x0a prints as "a"
                // and gets padded to "0a".
                if (hex.length < 2)
                    hexString.append("0")
                hexString.append(hex)
            }

            return hexString.toString()

        } catch (e: NoSuchAlgorithmException) {
            Log.e("TRANSACTION_HELPER", "SDK: error trying to encrypt")
        }
        // Reached only when SHA-256 is unavailable, so callers then get an empty digest.
        return ""
    }
}
