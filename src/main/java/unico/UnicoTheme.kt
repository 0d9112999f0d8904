package unico

import com.privora.acessobio_android.onboarding.IAcessoBioTheme

/**
 * Values are passed through as given, so their type is whatever the caller put in the map. Every
 * property falls back to 0 when its key is missing or mapped to null.
 */
data class UnicoTheme(
    val theme: Map<Any, Any>,
) : IAcessoBioTheme {

    override val colorBackground: Any
    get() = theme["colorBackground"] ?: 0

    override val colorBackgroundBottomDocument: Any
    get() = theme["colorBackgroundBottomDocument"] ?: 0

    override val colorBackgroundButtonPopupError: Any
    get() = theme["colorBackgroundButtonPopupError"] ?: 0

    override val colorBackgroundPopupError: Any
    get() = theme["colorBackgroundPopupError"] ?: 0

    override val colorBackgroundTakePictureButton: Any
    get() = theme["colorBackgroundTakePictureButton"] ?: 0

    override val colorBoxMessage: Any
    get() = theme["colorBoxMessage"] ?: 0

    override val colorIconTakePictureButton: Any
    get() = theme["colorIconTakePictureButton"] ?: 0

    override val colorSilhouetteError: Any
    get() = theme["colorSilhouetteError"] ?: 0

    override val colorSilhouetteNeutral: Any
    get() = theme["colorSilhouetteNeutral"] ?: 0

    override val colorSilhouetteSuccess: Any
    get() = theme["colorSilhouetteSuccess"] ?: 0

    override val colorTextBottomDocument: Any
    get() = theme["colorTextBottomDocument"] ?: 0

    override val colorTextButtonPopupError: Any
    get() = theme["colorTextButtonPopupError"] ?: 0

    override val colorTextMessage: Any
    get() = theme["colorTextMessage"] ?: 0

    override val colorTextPopupError: Any
    get() = theme["colorTextPopupError"] ?: 0
}
