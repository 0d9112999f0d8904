package io.unico.internal

// Average only when exactly ten values are given
private val averageOfTen: CustomFunction = {
    if (it.size == 10) it.average().toFloat() else 0F
}
