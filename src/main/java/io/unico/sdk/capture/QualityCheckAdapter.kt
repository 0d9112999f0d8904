/*
 * Implements QualityCheck by passing each call straight to the wrapped QualityCheckSource, adding
 * no logic of its own.
 */
package io.unico.sdk.capture

class QualityCheckAdapter(params: QualityCheckSource) : QualityCheck {
    private val source = params

    override fun isMockedQualityFail(failMessage: QualityFailure?): Boolean =
        source.invoke(failMessage)

    override fun setLefaceHidden(): Boolean? =
        source.getModelHash()
}
