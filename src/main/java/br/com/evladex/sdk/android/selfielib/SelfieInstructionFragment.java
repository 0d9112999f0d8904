/*
 * Shows an instruction screen whose positive and close buttons run the CompletionListener fields
 * set by the caller. The listeners must be assigned before onCreateView, which binds them once. A
 * null listener or a missing view leaves that button without a handler. onDestroyView clears the
 * view and both listeners, so they must be set again before the view is recreated.
 */
package br.com.evladex.sdk.android.selfielib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class SelfieInstructionFragment extends Fragment{

    public CompletionListener positiveAction;
    public CompletionListener closeAction;
    public View rootView;

    /**
     * Does nothing until rootView exists, so it only works from onCreateView onward.
     */
    public final void bindClickListener(int viewId, final CompletionListener listener){
        if(rootView != null){
            View view = rootView.findViewById(viewId);
            if(view != null && listener != null){
                view.setOnClickListener(v -> listener.onComplete());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.evladex_selfie_capture_instruction, container, false);

        bindClickListener(R.id.btn_positive, positiveAction);
        bindClickListener(R.id.btn_close, closeAction);

        View title = rootView.findViewById(R.id.tv_screen_label);

        // Moves focus to the screen label one second later.
        ViewFocusHelper.focusViewDelayed(title, getClass().getSimpleName());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        rootView = null;
        positiveAction = null;
        closeAction = null;
    }
}
