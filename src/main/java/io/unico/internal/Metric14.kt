package io.unico.internal

import kotlin.math.max

// Larger of the first two values; a missing second value counts as -Float.MAX_VALUE
private val maxOfFirstTwo: CustomFunction = {
    max(it[0], it.getOrElse(1) { -Float.MAX_VALUE })
}
