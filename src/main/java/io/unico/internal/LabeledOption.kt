package io.unico.internal

/** The options that `LabeledOptionAdapter` reads by label; no file names any, so it has none. */
enum class LabeledOption {
    ;

    fun label(): String = name
}
