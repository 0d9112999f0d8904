/*
 * Applies a camera theme to three FaceTec customizations (normal, low-light and dynamic dimming)
 * and installs them in FaceTecSDK. The constructor takes a flag and a branding image from the
 * camera, applies fixed base settings to all three objects and keeps the flag. onCameraPrepared
 * then layers theme colors on the same objects, which are mutated in place, so the init settings
 * persist. The normal build uses the theme's own colors. The dark and light builds force black and
 * white backgrounds and text but still take the oval and button colors from the theme.
 */
package io.unico.sdk.capture

import android.graphics.Color
import com.privora.acessobio_android.R
import com.facetec.sdk.FaceTecCancelButtonCustomization
import com.facetec.sdk.FaceTecCustomization
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecVocalGuidanceCustomization
import androidx.core.graphics.ColorUtils
import io.unico.sdk.capture.ThemeColors as CameraTheme

class UnicoCheckCameraOpenerSelfie(
    private val customization: FaceTecCustomization,
    private val lowLightCustomization: FaceTecCustomization,
    private val dynamicDimmingCustomization: FaceTecCustomization,
    camera: UnicoCheckCameraOpenerCamera
) : DocumentCameraListener {

    /**
     * Set once in init from the first value of resolveIcon. When true, it forces the branding
     * image on no matter what onCameraPrepared receives.
     */
    private var timeoutSessionClosed: Boolean = false

    init {
        // The pair's second value is the branding image resource, and the same image is given to
        // all three customizations.
        camera.resolveIcon().also {
            timeoutSessionClosed = it.first

            applyBranding(customization, it.second)
            applyBranding(lowLightCustomization, it.second)
            applyBranding(dynamicDimmingCustomization, it.second)
        }
    }

    /**
     * This hides the branding image at first. onCameraPrepared later overwrites showBrandingImage
     * through showBranding.
     */
    private fun applyBranding(customization: FaceTecCustomization, brandingImage: Int) = customization.apply {
        overlayCustomization.brandingImage = brandingImage
        overlayCustomization.showBrandingImage = false
        resultScreenCustomization.showUploadProgressBar = false
        cancelButtonCustomization.setLocation(FaceTecCancelButtonCustomization.ButtonLocation.TOP_LEFT)
        vocalGuidanceCustomization.mode = FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE
        frameCustomization.borderWidth = 0
    }

    /**
     * All three customizations are rebuilt and installed on each call, so a newer theme replaces
     * the colors set by an earlier call.
     */
    override fun onCameraPrepared(camera: CameraTheme, showBranding: Boolean?) {
        // A null from the caller counts as false. For example, if timeoutSessionClosed is false
        // and null is passed, showBranding yields false and the image stays hidden.
        val showBranding = showBranding ?: false

        FaceTecSDK.setCustomization(buildCustomization(camera, customization, showBranding))
        FaceTecSDK.setLowLightCustomization(buildLightCustomization(camera, lowLightCustomization, showBranding))
        FaceTecSDK.setDynamicDimmingCustomization(buildDarkCustomization(camera, dynamicDimmingCustomization, showBranding))
    }

    private fun showBranding(showBranding: Boolean): Boolean {
        // This is an OR, so the argument can only turn branding on. It cannot turn it off when
        // timeoutSessionClosed is true.
        return timeoutSessionClosed || showBranding
    }

    /**
     * The dimming variant ignores the theme's background, foreground and feedback background
     * colors. Feedback backgrounds are never set here, so they keep whatever the object already
     * held.
     */
    private fun buildDarkCustomization(camera: CameraTheme, customization: FaceTecCustomization, showBranding: Boolean): FaceTecCustomization =
        customization.apply {
            // Throughout these builders, a theme color of 0 is treated as unset and leaves the
            // existing value alone. A fully transparent 0x00000000 therefore cannot be applied.
            if (camera.strokeColor() != 0) ovalCustomization.strokeColor = camera.strokeColor()
            if (camera.progressColor() != 0) {
                ovalCustomization.progressColor1 = camera.progressColor()
                ovalCustomization.progressColor2 = camera.progressColor()
            }

            // Backgrounds are fixed to black, and text and borders to white below, so the screen
            // stays dark regardless of the theme.
            guidanceCustomization.backgroundColors = Color.BLACK
            overlayCustomization.backgroundColor = Color.BLACK
            resultScreenCustomization.backgroundColors = Color.BLACK
            frameCustomization.backgroundColor = Color.BLACK
            resultScreenCustomization.resultAnimationForegroundColor = Color.BLACK

            guidanceCustomization.foregroundColor = Color.WHITE
            guidanceCustomization.retryScreenHeaderTextColor = Color.WHITE
            guidanceCustomization.retryScreenSubtextTextColor = Color.WHITE
            guidanceCustomization.readyScreenHeaderTextColor = Color.WHITE
            guidanceCustomization.readyScreenSubtextTextColor = Color.WHITE
            guidanceCustomization.retryScreenImageBorderColor = Color.WHITE
            guidanceCustomization.buttonBorderColor = Color.WHITE
            frameCustomization.borderColor = Color.WHITE
            feedbackCustomization.textColor = Color.WHITE
            resultScreenCustomization.foregroundColor = Color.WHITE
            resultScreenCustomization.activityIndicatorColor = Color.WHITE

            // The button color fills the normal and highlight states. Alpha 77 of 255, about 30%
            // opacity, marks the disabled state.
            if (camera.buttonColor() != 0){
                guidanceCustomization.buttonBackgroundNormalColor = camera.buttonColor()
                guidanceCustomization.buttonBackgroundHighlightColor = camera.buttonColor()
                guidanceCustomization.buttonBackgroundDisabledColor = ColorUtils.setAlphaComponent(camera.buttonColor(), 77)
            }
            // The value from CameraTheme.dispatch for this camera is fetched once for the check
            // and once more for each of the three button text states. All four calls pass
            // identical arguments.
            if ((CameraTheme.dispatch(arrayOf<Any>(camera), -1815303854, 1815303855, System.identityHashCode(camera)) as Int) != 0) {
                guidanceCustomization.buttonTextDisabledColor = CameraTheme.dispatch(arrayOf<Any>(camera), -1815303854, 1815303855, System.identityHashCode(camera)) as Int
                guidanceCustomization.buttonTextHighlightColor = CameraTheme.dispatch(arrayOf<Any>(camera), -1815303854, 1815303855, System.identityHashCode(camera)) as Int
                guidanceCustomization.buttonTextNormalColor = CameraTheme.dispatch(arrayOf<Any>(camera), -1815303854, 1815303855, System.identityHashCode(camera)) as Int
            }

            // This white close icon matches the black background.
            cancelButtonCustomization.customImage = R.drawable.ic_close_white
            overlayCustomization.showBrandingImage = showBranding(showBranding)
        }

    /**
     * In the normal variant every color comes from the theme. Each group is applied only when its
     * theme value is nonzero.
     */
    private fun buildCustomization(camera: CameraTheme, customization: FaceTecCustomization, showBranding: Boolean): FaceTecCustomization =
        customization.apply {
            if (camera.strokeColor() != 0) ovalCustomization.strokeColor = camera.strokeColor()
            if (camera.progressColor() != 0) {
                ovalCustomization.progressColor1 = camera.progressColor()
                ovalCustomization.progressColor2 = camera.progressColor()
            }

            // One background color covers the guidance, overlay, result and frame backgrounds, and
            // also the result animation foreground.
            if (camera.backgroundColor() != 0) {
                guidanceCustomization.backgroundColors = camera.backgroundColor()
                overlayCustomization.backgroundColor = camera.backgroundColor()
                resultScreenCustomization.backgroundColors = camera.backgroundColor()
                frameCustomization.backgroundColor = camera.backgroundColor()
                resultScreenCustomization.resultAnimationForegroundColor = camera.backgroundColor()
            }
            // One foreground color covers guidance text, retry and ready screen text, borders,
            // feedback text and the result indicator.
            if (camera.foregroundColor() != 0) {
                guidanceCustomization.foregroundColor = camera.foregroundColor()
                guidanceCustomization.retryScreenHeaderTextColor = camera.foregroundColor()
                guidanceCustomization.retryScreenSubtextTextColor = camera.foregroundColor()
                guidanceCustomization.readyScreenHeaderTextColor = camera.foregroundColor()
                guidanceCustomization.readyScreenSubtextTextColor = camera.foregroundColor()
                guidanceCustomization.retryScreenImageBorderColor = camera.foregroundColor()
                guidanceCustomization.buttonBorderColor = camera.foregroundColor()
                frameCustomization.borderColor = camera.foregroundColor()
                feedbackCustomization.textColor = camera.foregroundColor()
                resultScreenCustomization.foregroundColor = camera.foregroundColor()
                resultScreenCustomization.activityIndicatorColor = camera.foregroundColor()
            }
            if (camera.buttonColor() != 0){
                guidanceCustomization.buttonBackgroundNormalColor = camera.buttonColor()
                guidanceCustomization.buttonBackgroundHighlightColor = camera.buttonColor()
                guidanceCustomization.buttonBackgroundDisabledColor = ColorUtils.setAlphaComponent(camera.buttonColor(), 77)
            }
            if ((CameraTheme.dispatch(arrayOf<Any>(camera), -1815303854, 1815303855, System.identityHashCode(camera)) as Int) != 0) {
                guidanceCustomization.buttonTextDisabledColor = CameraTheme.dispatch(arrayOf<Any>(camera), -1815303854, 1815303855, System.identityHashCode(camera)) as Int
                guidanceCustomization.buttonTextHighlightColor = CameraTheme.dispatch(arrayOf<Any>(camera), -1815303854, 1815303855, System.identityHashCode(camera)) as Int
                guidanceCustomization.buttonTextNormalColor = CameraTheme.dispatch(arrayOf<Any>(camera), -1815303854, 1815303855, System.identityHashCode(camera)) as Int
            }
            // Only the normal variant takes the feedback background from the theme.
            if (camera.feedbackBackgroundColor() != 0) feedbackCustomization.backgroundColors = camera.feedbackBackgroundColor()

            // This close icon differs from the white and black icons used by the dimming and
            // low-light variants.
            cancelButtonCustomization.customImage = R.drawable.ic_close
            overlayCustomization.showBrandingImage = showBranding(showBranding)
        }

    /**
     * The low-light variant mirrors the dark one with the colors inverted: white backgrounds,
     * black text, and a black close icon.
     */
    private fun buildLightCustomization(camera: CameraTheme, customization: FaceTecCustomization, showBranding: Boolean): FaceTecCustomization =
        customization.apply {
            if (camera.strokeColor() != 0) ovalCustomization.strokeColor = camera.strokeColor()
            if (camera.progressColor() != 0) {
                ovalCustomization.progressColor1 = camera.progressColor()
                ovalCustomization.progressColor2 = camera.progressColor()
            }

            guidanceCustomization.backgroundColors = Color.WHITE
            overlayCustomization.backgroundColor = Color.WHITE
            resultScreenCustomization.backgroundColors = Color.WHITE
            frameCustomization.backgroundColor = Color.WHITE
            resultScreenCustomization.resultAnimationForegroundColor = Color.WHITE

            guidanceCustomization.foregroundColor = Color.BLACK
            guidanceCustomization.retryScreenHeaderTextColor = Color.BLACK
            guidanceCustomization.retryScreenSubtextTextColor = Color.BLACK
            guidanceCustomization.readyScreenHeaderTextColor = Color.BLACK
            guidanceCustomization.readyScreenSubtextTextColor = Color.BLACK
            guidanceCustomization.retryScreenImageBorderColor = Color.BLACK
            guidanceCustomization.buttonBorderColor = Color.BLACK
            frameCustomization.borderColor = Color.BLACK
            feedbackCustomization.textColor = Color.BLACK
            resultScreenCustomization.foregroundColor = Color.BLACK

            if (camera.buttonColor() != 0){
                guidanceCustomization.buttonBackgroundNormalColor = camera.buttonColor()
                guidanceCustomization.buttonBackgroundHighlightColor = camera.buttonColor()
                guidanceCustomization.buttonBackgroundDisabledColor = ColorUtils.setAlphaComponent(camera.buttonColor(), 77)
            }
            if ((CameraTheme.dispatch(arrayOf<Any>(camera), -1815303854, 1815303855, System.identityHashCode(camera)) as Int) != 0) {
                guidanceCustomization.buttonTextDisabledColor = CameraTheme.dispatch(arrayOf<Any>(camera), -1815303854, 1815303855, System.identityHashCode(camera)) as Int
                guidanceCustomization.buttonTextHighlightColor = CameraTheme.dispatch(arrayOf<Any>(camera), -1815303854, 1815303855, System.identityHashCode(camera)) as Int
                guidanceCustomization.buttonTextNormalColor = CameraTheme.dispatch(arrayOf<Any>(camera), -1815303854, 1815303855, System.identityHashCode(camera)) as Int
            }

            // The activity indicator is set outside the black text block, after the button colors,
            // but the result is the same because the two do not overlap.
            resultScreenCustomization.activityIndicatorColor = Color.BLACK
            // Unlike the dimming variant, this one forces the feedback background to white.
            feedbackCustomization.backgroundColors = Color.WHITE

            cancelButtonCustomization.customImage = R.drawable.ic_close_black
            overlayCustomization.showBrandingImage = showBranding(showBranding)
        }

}
