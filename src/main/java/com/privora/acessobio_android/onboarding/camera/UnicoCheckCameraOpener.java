package com.privora.acessobio_android.onboarding.camera;

import com.privora.acessobio_android.iAcessoBioDocument;
import com.privora.acessobio_android.iAcessoBioSelfie;
import com.privora.acessobio_android.onboarding.types.DocumentType;

/**
 * The openers that a prepared camera hands its listener.
 */
public interface UnicoCheckCameraOpener {

    interface Camera {
        void open(iAcessoBioSelfie listener);
    }

    interface Selfie {
        void open(iAcessoBioSelfie listener);
    }

    interface Document {
        void open(DocumentType documentType, iAcessoBioDocument listener);

        void open(DocumentType documentType, String instruction, iAcessoBioDocument listener);
    }
}
