package io.unico.sdk.capture

interface QualityCheckSource {
    fun invoke(failMessage: QualityFailure?): Boolean

    fun getModelHash(): Boolean?
}
