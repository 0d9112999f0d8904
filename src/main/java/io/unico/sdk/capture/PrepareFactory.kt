/*
 * Returns a new DefaultCapturePreparer on every call, acting as a () -> CapturePreparer factory.
 */
package io.unico.sdk.capture

internal object PrepareFactory :
    Function0<CapturePreparer> {

    override fun invoke(): CapturePreparer {
        return DefaultCapturePreparer()
    }
}
