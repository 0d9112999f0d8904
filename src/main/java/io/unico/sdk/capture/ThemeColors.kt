package io.unico.sdk.capture

import android.os.Bundle

/**
 * The colours of the capture screens, resolved from the host's theme by [buildThemeColors]; 0
 * leaves a screen's own colour. The screens and the customisations read them under the names
 * below, and the static [dispatch] gives the two that they look up by a key pair.
 */
class ThemeColors(
    private val background: Int = 0,
    private val silhouetteSuccess: Int = 0,
    private val silhouetteError: Int = 0,
    private val silhouetteNeutral: Int = 0,
    private val boxMessage: Int = 0,
    private val textMessage: Int = 0,
    private val backgroundPopupError: Int = 0,
    private val textPopupError: Int = 0,
    private val backgroundButtonPopupError: Int = 0,
    private val textButtonPopupError: Int = 0,
    private val backgroundTakePictureButton: Int = 0,
    private val iconTakePictureButton: Int = 0,
    private val backgroundBottomDocument: Int = 0,
    private val textBottomDocument: Int = 0,
    private val progressBar: Int = 0,
    private val buttonCancel: Int = 0,
) {
    fun backgroundColor() = background
    fun onSystemChangedTypeCameraTimeoutFaceInference() = background
    fun faceAlignedColor() = silhouetteSuccess
    fun onUserClosedCameraManually() = silhouetteSuccess
    fun faceNotAlignedColor() = silhouetteError
    fun onSystemClosedCameraTimeoutSession() = silhouetteError
    fun silhouetteColor() = silhouetteNeutral
    fun strokeColor() = silhouetteNeutral
    fun getFrameColor() = silhouetteNeutral
    fun onErrorAcessoBio() = boxMessage
    fun feedbackBackgroundColor() = boxMessage
    fun start() = textMessage
    fun hintTextColor() = textMessage
    fun foregroundColor() = textMessage
    fun onRequestPermissionsResult() = backgroundTakePictureButton
    fun buttonColor() = backgroundTakePictureButton
    fun getButtonBackgroundColor() = backgroundTakePictureButton
    fun getBackgroundBottomColor() = backgroundBottomDocument
    fun getStatusTextColor() = textBottomDocument
    fun progressColor() = progressBar
    fun closeButtonColor() = buttonCancel

    private fun toArray() = intArrayOf(
        background, silhouetteSuccess, silhouetteError, silhouetteNeutral, boxMessage, textMessage,
        backgroundPopupError, textPopupError, backgroundButtonPopupError, textButtonPopupError,
        backgroundTakePictureButton, iconTakePictureButton, backgroundBottomDocument,
        textBottomDocument, progressBar, buttonCancel,
    )

    fun toBundle(): Bundle = Bundle().apply { putIntArray(EXTRA, toArray()) }

    companion object {
        private const val EXTRA = "io.unico.sdk.capture.ThemeColors"

        /** Selects a colour by the sum of the key pair: 0 the message box, 1 the capture button's icon. */
        @JvmStatic
        fun dispatch(args: Array<Any>, first: Int, second: Int, salt: Int): Any {
            val colors = args[0] as ThemeColors
            return when (first + second) {
                0 -> colors.boxMessage
                else -> colors.iconTakePictureButton
            }
        }

        @JvmStatic
        fun onErrorAcessoBio(args: Array<Any>, first: Int, second: Int, salt: Int): Any =
            dispatch(args, first, second, salt)

        /** The colours that [toBundle] put in the extras, or none (all 0). */
        @JvmStatic
        fun fromBundle(extras: Bundle?): ThemeColors {
            val values = extras?.getIntArray(EXTRA) ?: return ThemeColors()
            return ThemeColors(
                values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7],
                values[8], values[9], values[10], values[11], values[12], values[13], values[14], values[15],
            )
        }
    }
}
