package io.unico.sdk.capture

/** Turns the server's [SessionResponse] into a [Session]. */
object SessionMapper {
    fun toSession(response: SessionResponse?): Session? = response?.let { Session(it.sessionToken()) }
}
