/*
 * Holds an error list and a key-value map behind ExceptionContract. setErrors always returns true,
 * and put drops null values, so get returns null for them.
 */
package io.unico.sdk.capture

class UnicoCheckException : ExceptionContract {
    private val values: MutableMap<String, Any> = LinkedHashMap()
    private var errorList: List<String>? = null

    override fun setErrors(errors: List<String>): Boolean {
        this.errorList = errors
        return true
    }

    override fun getErrors(): List<String>? {
        return errorList
    }

    override fun <T> get(key: String): T? {
        return values[key] as? T
    }

    override fun <T> put(key: String, value: T) {
        value?.let { values[key] = it }
    }
}
