/*
 * Passes each input straight to the wrapped collaborator and returns its result unchanged.
 */
package io.unico.sdk.capture

class startdefault(
    private val AcessoBioListener: insertLogoUnico
) : getColorBoxMessage {
    override fun onUserClosedCameraManually(input: AcessoBioConfigDataSource) = AcessoBioListener.onErrorAcessoBio(input)}
