/*
 * Fragment showing an exit confirmation layout whose close, positive and negative buttons call the
 * CompletionListener fields. Set the listeners before onCreateView runs, because they are bound
 * only at inflation. rootView lives from onCreateView until onDestroyView clears it.
 */
package br.com.evladex.sdk.android.selfielib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ExitConfirmationFragment extends Fragment {

    public View rootView;
    public CompletionListener positiveAction;
    public CompletionListener negativeAction;
    public CompletionListener closeAction;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.evladex_selfie_fragment_exit_confirmation, container, false);
        bindClickListener(R.id.btn_close, closeAction);
        bindClickListener(R.id.btn_positive, positiveAction);
        bindClickListener(R.id.btn_negative, negativeAction);
        return rootView;
    }

    /**
     * Does nothing if the view is not inflated, the id is not in the layout, or action is null, so
     * an unset listener leaves its button without a click handler.
     */
    public final void bindClickListener(int buttonId, CompletionListener action) {
        if (rootView != null) {
            View button = rootView.findViewById(buttonId);
            if (button != null && action != null) {
                button.setOnClickListener(v -> action.onComplete());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests delayed focus on the title, tagged with the class's simple name; this needs the
        // rootView set in onCreateView.
        ViewFocusHelper.focusViewDelayed(rootView.findViewById(R.id.tv_screen_title), this.getClass().getSimpleName());
    }
}
