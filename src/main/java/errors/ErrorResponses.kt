/*
 * Builds the HashMap payloads returned to callers: a status flag plus either result data or error
 * details.
 */
package errors

import com.privora.acessobio_android.services.dto.ErrorBio

import java.util.HashMap

object ErrorResponses {

    /**
     * Success carries status true with both the base64 and the encrypted strings.
     */
    fun successMap(
        base64: String,
        encrypted:String
    ): HashMap<String, Any> = HashMap<String, Any>().apply {

        put("status", true)
        put("base64", base64)
        put("encrypted",encrypted)
    }
    fun methodErrorMap(
        errorMethodName: String
    ): HashMap<String, Any> = HashMap<String, Any>().apply {

        put("status", false)
        put("errorMethodName", errorMethodName)
    }
    /**
     * Copies code and description from ErrorBio next to status false.
     */
    fun errorMap(error: ErrorBio): HashMap<String, Any> = HashMap<String, Any>().apply {

        put("status", false)
        put("code", error.code)
        put("description", error.description)
    }
}
