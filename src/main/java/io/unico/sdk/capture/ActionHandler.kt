package io.unico.sdk.capture

fun interface ActionHandler {
    suspend fun handle(action: Action): Outcome<String>
}
