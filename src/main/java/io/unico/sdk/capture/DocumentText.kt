package io.unico.sdk.capture

/** A text shown on the document screen. */
class DocumentText
