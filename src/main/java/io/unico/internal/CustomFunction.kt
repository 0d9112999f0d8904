package io.unico.internal

/** A function of the on-device rules: it reduces the values of its inputs to one value. */
typealias CustomFunction = (FloatArray) -> Float
