package com.privora.acessobio_android.onboarding.camera;

import com.privora.acessobio_android.services.dto.ErrorBio;

public interface CameraListener {

    void onCameraReady(UnicoCheckCameraOpener.Camera cameraOpener);

    void onCameraFailed(ErrorBio errorBio);
}
