package com.privora.acessobio_android.onboarding.camera;

import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource;
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener;
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener;

/**
 * What {@code AcessoBio.build()} gives the host: each call prepares a camera from the host's
 * configuration (a data source, or the path of a JSON config asset) and answers the listener.
 */
public interface UnicoCheckCamera {

    void prepareCamera(AcessoBioConfigDataSource source, CameraListener listener);

    void prepareSelfieCamera(AcessoBioConfigDataSource source, SelfieCameraListener listener);

    void prepareSelfieCamera(String jsonConfigName, SelfieCameraListener listener);

    void prepareDocumentCamera(AcessoBioConfigDataSource source, DocumentCameraListener listener);

    void prepareDocumentCamera(String jsonConfigName, DocumentCameraListener listener);
}
