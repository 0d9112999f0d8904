package io.unico.sdk.capture

fun interface InfoMessagesProvider {
    fun getInfoMessages(localizerCode: String?): List<String>
}
