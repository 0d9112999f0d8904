/*
 * Decrypts an AES-protected token string and parses the JSON into a TokenResponse holding the
 * access token, its expiry, and the variable names not to collect; the encrypted input is kept as
 * aesHash.
 */
package token

import crypto.AesCipher

import org.json.JSONObject

data class TokenResponse(
    val aesHash: String,
    val accessToken: String,
    val expires: Int,
    val nonCollectedVariables: List<String>,
) {
    companion object {

        fun parseResponse(aesHash: String): TokenResponse {
            // The decrypted text must be a JSON object; otherwise JSONObject's constructor throws
            // JSONException.
            val key = AesCipher.decrypt(aesHash)
            val jsonObject = JSONObject(key)
            val accessToken = jsonObject.optString("access_token")
            // Missing keys do not throw: the access token becomes an empty string, and expires
            // becomes 0.
            val expires = jsonObject.optInt("expires")
            // If the array is absent, the result is an empty list.
            val nonCollectedVariables = jsonObject.optJSONArray(
                "list_variables_not_collect"
            )?.let { nonCollectedVariables ->

                (0 until nonCollectedVariables.length()).map { index ->
                    nonCollectedVariables.getString(index)
                }
            } ?: listOf()

            return TokenResponse(
                aesHash = aesHash,
                accessToken = accessToken,
                expires = expires,
                nonCollectedVariables = nonCollectedVariables
            )
        }
    }
}
