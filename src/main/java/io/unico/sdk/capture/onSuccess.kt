package io.unico.sdk.capture

/** The argument of a [LocaleTypes] step. */
class onSuccess
