package io.unico.internal

import com.google.gson.annotations.SerializedName

/** The body of a token refresh: the refresh token that the authorisation gave ([AuthSession]'s expire_token). */
class RefreshTokenBody(@SerializedName("expire_token") val refreshToken: String)
