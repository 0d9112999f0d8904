package io.unico.sdk.capture

class startSearch(
    private val AcessoBioListener: showDialog
) : triggerSearch {

    // Maps a successful search event to its string value; failures pass their panel through unchanged.
    override suspend fun onUserClosedCameraManually(error: dismissDialog): onContextMenuClosed<String> =
        when (val resultOfToken = AcessoBioListener.onErrorAcessoBio(error)) {
            is onContextMenuClosed.onErrorAcessoBio -> onContextMenuClosed.onErrorAcessoBio(
                resultOfToken.onSystemChangedTypeCameraTimeoutFaceInference().AcessoBioListener()
            )
            is onContextMenuClosed.onSystemClosedCameraTimeoutSession -> onContextMenuClosed.onSystemClosedCameraTimeoutSession(
                resultOfToken.onSystemClosedCameraTimeoutSession()
            )
        }
}
