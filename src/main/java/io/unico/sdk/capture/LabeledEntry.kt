package io.unico.sdk.capture

/** An entry shown under a label. */
abstract class LabeledEntry(private val label: String) {
    open fun label(): String = label
}
