package br.com.evladex.sdk.android.selfielib;

import androidx.fragment.app.Fragment;

import br.com.evladex.sdk.android.selfielib.models.Erro;

/**
 * The activity hosting the selfie flow: it shows the flow's screens and receives its result
 */
public interface SelfieHost extends ResultCallback {

    Erro toError(ErrorData error);

    void showFragment(Fragment fragment, TransitionDirection direction);

    boolean hasCameraPermission();

    void requestCameraPermission();
}
