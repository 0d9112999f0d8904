/*
 * Declares the colors a theme supplies to the capture screens: silhouette states, background and
 * message box, document footer, error popup and take-picture button.
 */
package com.privora.acessobio_android.onboarding;

public interface IAcessoBioTheme {

    Object getColorSilhouetteError();
    Object getColorSilhouetteNeutral();
    Object getColorSilhouetteSuccess();

    Object getColorBackground();
    Object getColorBoxMessage();
    Object getColorTextMessage();

    Object getColorTextBottomDocument();
    Object getColorBackgroundBottomDocument();

    /**
     * This is the one default getter; it returns null, so implementations may leave out the
     * progress bar color.
     */
    default Object getColorProgressBar() {
        return null;
    }

    Object getColorTextButtonPopupError();
    Object getColorBackgroundButtonPopupError();
    Object getColorTextPopupError();
    Object getColorBackgroundPopupError();

    Object getColorIconTakePictureButton();
    Object getColorBackgroundTakePictureButton();
}
