/*
 * Implements performReceiveContent by ignoring its input and returning provider.onErrorAcessoBio's
 * result.
 */
package io.unico.sdk.capture

class isVisibleToUserForAutofill(private val provider: announceForAccessibility) : performReceiveContent {
    override fun onUserClosedCameraManually(input: Any?): Any? {
        return this.provider.onErrorAcessoBio()
    }
}
