package io.unico.sdk.capture

/** Takes the token out of a token request's result. */
object TokenMapper {
    /** The token, or "" where the request failed. */
    fun toToken(result: ApiResult<TokenResponse>): String = result.dataOrNull()?.token() ?: ""

    fun format(result: ApiResult<TokenResponse>): String = toToken(result)

    fun tokenOf(result: ApiResult<TokenResponse>): String = toToken(result)
}
