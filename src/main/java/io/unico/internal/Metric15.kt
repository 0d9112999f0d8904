package io.unico.internal

import kotlin.math.min

// Smaller of the first two values; a missing second value counts as Float.MAX_VALUE
private val minOfFirstTwo: CustomFunction = {
    min(it[0], it.getOrElse(1) { Float.MAX_VALUE })
}
