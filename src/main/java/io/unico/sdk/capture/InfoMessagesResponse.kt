package io.unico.sdk.capture

/** What the server answers to the info messages that [InfoMessagesSender] sends. */
class InfoMessagesResponse
