package io.unico.internal

// Output transform applied to the result of the second source function
private val transformedSecondSource: CustomFunction = {
    Metric.OUTPUT_TRANSFORM.function()(floatArrayOf(Metric.SECOND_SOURCE.function()(it).toFloat()))
}
