/*
 * Wraps a throwable with an error code, optional related codes, creation time, editable message
 * and id, each exposed by an accessor.
 */
package io.unico.sdk.capture

import java.util.Date

/**
 * createdAt defaults to construction time, message to an empty string when the throwable has none,
 * and id to the throwable's hashCode as decimal.
 */
data class ErrorReport(
    private val error: Throwable,
    private val code: ErrorCode,
    private val related: List<ErrorCode>? = null,
    private val createdAt: Date = Date(),
    @JvmField var message: String = error.message ?: "",
    private val id: String = error.hashCode().toString()
) {
    fun errorCode(): ErrorCode { return code }
    fun relatedCodes(): List<ErrorCode>? { return related }
    fun errorId(): String { return id }
    fun throwable(): Throwable { return error }
    fun timestamp(): Date { return createdAt }

    /**
     * access reads only arguments[0], throwing ClassCastException if it is not an ErrorReport.
     */
    companion object {
        /** The report's throwable (the one target that callers select). */
        @JvmStatic
        fun access(arguments: Array<Any>, first: Int, second: Int, third: Int): Any = (arguments[0] as ErrorReport).throwable()
    }
}
