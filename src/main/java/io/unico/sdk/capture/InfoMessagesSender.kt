package io.unico.sdk.capture

fun interface InfoMessagesSender {
    suspend fun send(messages: List<String>): RequestResult<InfoMessagesResponse>
}
