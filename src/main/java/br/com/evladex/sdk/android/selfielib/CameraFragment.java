/*
 * Fragment hosting a full-screen SelfieView built from the session and text provider assigned to
 * it beforehand. It registers itself as the view's callback and forwards each result to listener
 * when one is set, so callers can attach the listener at any time before a result arrives.
 */
package br.com.evladex.sdk.android.selfielib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.evladex.sdk.android.selfielib.models.Erro;
import br.com.evladex.sdk.android.selfielib.views.SelfieView;

public class CameraFragment extends Fragment implements ResultCallback {
    public SelfieView cameraView;
    public SelfieSession state;
    public SelfieTexts textProvider;
    public ResultCallback listener;

    @Override
    public void onResult(Result<SelfieSession, Erro> result) {
        if (listener != null)
            listener.onResult(result);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable Bundle savedInstanceState) {
        // state and textProvider must be assigned before the fragment's view is created, because
        // they go straight into the SelfieView built here.
        cameraView = new SelfieView(getContext(), (Activity)requireActivity(), state, textProvider);
        cameraView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cameraView.setCallback(this);
        return cameraView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the fragment does not hold the destroyed view hierarchy.
        cameraView = null;
    }
}
