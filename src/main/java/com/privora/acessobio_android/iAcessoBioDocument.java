package com.privora.acessobio_android;

import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.services.dto.ResultCamera;

/**
 * Receives the result of a document capture.
 */
public interface iAcessoBioDocument {

    void onSuccessDocument(ResultCamera result);

    void onErrorDocument(ErrorBio errorBio);
}
