/*
 * Gets info messages for a localizer code, which may be null, then sends them and returns the
 * sender's RequestResult unchanged.
 */
package io.unico.sdk.capture

class SendInfoMessagesUseCase(
    private val sender: InfoMessagesSender,
    private val provider: InfoMessagesProvider
) {
    suspend operator fun invoke(localizerCode: String?): RequestResult<InfoMessagesResponse> {
        val infoMessages = provider.getInfoMessages(localizerCode)
        return sender.send(infoMessages)
    }
}
