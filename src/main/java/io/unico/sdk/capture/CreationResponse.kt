package io.unico.sdk.capture

/** The server's answer to a creation: its body holds the id of what was created. */
class CreationResponse(val body: Body) {
    class Body(val id: String)
}
