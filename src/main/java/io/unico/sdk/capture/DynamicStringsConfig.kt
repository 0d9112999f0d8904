package io.unico.sdk.capture

/** Texts that replace the face-scan screens' own, keyed by their string resource ids. */
class DynamicStringsConfig(val strings: Map<Int, String>)
