package io.unico.sdk.capture

/** An entry of the lists that [CaptureData] holds, as the values that it reports. */
class EntryData(private val values: Map<String, Any?>) {
    fun toMap(): Map<String, Any?> = values
}
