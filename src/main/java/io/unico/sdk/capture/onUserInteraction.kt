/*
 * Turns the liveness SDK's result Intent into an onKeyShortcut outcome. Media from
 * OzLivenessSDK.getResultFromIntent are mapped to upload paths by MediaPathMapper, and a missing
 * result yields onKeyShortcut.onErrorAcessoBio(0) instead.
 */
package io.unico.sdk.capture

import android.content.Intent
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.sdk.capture.MediaPathMapper
import io.unico.sdk.capture.MediaUploadPaths

internal class onUserInteraction(private val resultIntent: Intent?) : onWindowAttributesChanged {
    private fun onErrorAcessoBio(resultList: List<OzAbstractMedia>): MediaUploadPaths {
        return MediaPathMapper(resultList) {
            onKeyShortcut.onErrorAcessoBio(onKeyDown.onUserClosedCameraManually.AcessoBioListener())
        }.mapMedia()
    }

    override fun onUserClosedCameraManually(): onKeyShortcut {
        val resultFromIntent = OzLivenessSDK.getResultFromIntent(
            resultIntent
        )
        // A null result from the SDK skips mapping entirely, so the error branch below is taken.
        val detCaptureOrMediaList = resultFromIntent?.let { onErrorAcessoBio(it) }
        val detCapture = if (detCaptureOrMediaList == null) {
            onKeyShortcut.onErrorAcessoBio(0)
        } else {
            onKeyShortcut.AcessoBioListener(detCaptureOrMediaList)
        }
        return detCapture
    }
}
