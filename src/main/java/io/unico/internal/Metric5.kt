package io.unico.internal

// Weighted average with weights 1..n
private val weightedAverage: CustomFunction =
    { values ->
        values.mapIndexed { index, fl -> fl * (index + 1) }.sum() / (1..values.size).sum()
    }
