package io.unico.internal

// Output transform applied to the result of the first source function
private val transformedFirstSource: CustomFunction = {
    Metric.OUTPUT_TRANSFORM.function()(floatArrayOf(Metric.FIRST_SOURCE.function()(it).toFloat()))
}
