package io.unico.internal

/** Functions of the on-device rules that other rules are built from. */
internal enum class Metric(private val customFunction: CustomFunction) {
    /** Passes on the one value it is given. */
    OUTPUT_TRANSFORM({ it[0] }),

    /** The value of the first input. */
    FIRST_SOURCE({ it[0] }),

    /** The value of the second input. */
    SECOND_SOURCE({ it[1] });

    fun function(): CustomFunction = customFunction
}
