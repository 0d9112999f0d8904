/*
 * Adapts a loosely typed map of theme settings to the library's theme interface, with one getter
 * per color key. Each getter looks up the key that matches its name and returns the stored value
 * unchanged, with no type check, so callers get whatever the map holds.
 */
package unico

import com.privora.acessobio_android.onboarding.IAcessoBioTheme

data class UnicoTheme(
    val theme: Map<Any, Any>,
) : IAcessoBioTheme {

    /**
     * Every getter returns the integer 0 when its key is absent, so a partial map still gives a
     * value for each color.
     */
    override fun getColorBackground(): Any = theme["colorBackground"] ?: 0

    override fun getColorBackgroundBottomDocument(): Any = theme["colorBackgroundBottomDocument"] ?: 0

    override fun getColorBackgroundButtonPopupError(): Any = theme["colorBackgroundButtonPopupError"] ?: 0

    override fun getColorBackgroundPopupError(): Any = theme["colorBackgroundPopupError"] ?: 0

    override fun getColorBackgroundTakePictureButton(): Any = theme["colorBackgroundTakePictureButton"] ?: 0

    override fun getColorBoxMessage(): Any = theme["colorBoxMessage"] ?: 0

    override fun getColorIconTakePictureButton(): Any = theme["colorIconTakePictureButton"] ?: 0

    override fun getColorSilhouetteError(): Any = theme["colorSilhouetteError"] ?: 0

    override fun getColorSilhouetteNeutral(): Any = theme["colorSilhouetteNeutral"] ?: 0

    override fun getColorSilhouetteSuccess(): Any = theme["colorSilhouetteSuccess"] ?: 0

    override fun getColorTextBottomDocument(): Any = theme["colorTextBottomDocument"] ?: 0

    override fun getColorTextButtonPopupError(): Any = theme["colorTextButtonPopupError"] ?: 0

    override fun getColorTextMessage(): Any = theme["colorTextMessage"] ?: 0

    override fun getColorTextPopupError(): Any = theme["colorTextPopupError"] ?: 0
}
