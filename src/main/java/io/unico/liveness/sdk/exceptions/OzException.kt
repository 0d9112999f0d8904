package io.unico.liveness.sdk.exceptions

/** Error of the liveness SDK; [apiErrorCode] is the server's code when the server gave one. */
open class OzException @JvmOverloads constructor(
    message: String?,
    cause: Throwable? = null,
    val apiErrorCode: Int? = null,
) : Exception(message, cause) {
    constructor(cause: Throwable) : this(cause.message, cause)

    constructor(apiErrorCode: Int, message: String?) : this(message, null, apiErrorCode)
}
