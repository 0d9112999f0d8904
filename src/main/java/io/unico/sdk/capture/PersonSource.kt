package io.unico.sdk.capture

/** Gives the person that a [PersonInfoProvider] describes. */
fun interface PersonSource {
    fun currentPerson(): Person
}
