package io.unico.sdk.capture

/** Gives the [PersonInfo] of the current person. */
fun interface PersonInfoProvider {
    fun providePersonInfo(): PersonInfo
}
