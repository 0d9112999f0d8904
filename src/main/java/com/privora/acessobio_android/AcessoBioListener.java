package com.privora.acessobio_android;

import com.privora.acessobio_android.services.dto.ErrorBio;

/**
 * The host's listener for the events of a capture session that are not a result.
 */
public interface AcessoBioListener {

    void onErrorAcessoBio(ErrorBio errorBio);

    void onUserClosedCameraManually();

    void onSystemClosedCameraTimeoutSession();

    void onSystemChangedTypeCameraTimeoutFaceInference();
}
