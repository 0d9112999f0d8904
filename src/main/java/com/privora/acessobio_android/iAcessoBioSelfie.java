package com.privora.acessobio_android;

import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.services.dto.ResultCamera;

/**
 * Receives the result of a selfie capture.
 */
public interface iAcessoBioSelfie {

    void onSuccessSelfie(ResultCamera result);

    void onErrorSelfie(ErrorBio errorBio);
}
