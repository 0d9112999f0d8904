package io.unico.sdk.capture

/** Options that an [ApiRequest] may carry. */
class RequestOptions
