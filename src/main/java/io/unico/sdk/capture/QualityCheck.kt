package io.unico.sdk.capture

interface QualityCheck {
    fun isMockedQualityFail(failMessage: QualityFailure?): Boolean

    fun setLefaceHidden(): Boolean?
}
