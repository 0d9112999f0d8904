package io.unico.sdk.capture

/** The state of a result of type [T], as a [CheckDataSource] gives it. */
interface ResultState<out T>
