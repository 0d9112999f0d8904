/*
 * Success screen: it inflates its layout, shows image in the main icon when one was set before the
 * view is created, attaches clickListener to the action button, and sizes the texts from the
 * session. Every reference is dropped in onDestroy.
 */
package br.com.evladex.sdk.android.selfielib;

import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class SelfieSuccessFragment extends Fragment {
    public SelfieSession session;
    public Button actionButton;
    public TextView subtitleView;
    public android.view.View.OnClickListener clickListener;
    public Bitmap image;
    public android.view.View rootView;

    @Override
    @Nullable
    public android.view.View onCreateView(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.evladex_selfie_fragment_sucesso, container, false);
        if (image != null) {
            ImageView iv_icon = rootView.findViewById(R.id.iv_icone_principal);
            iv_icon.setImageBitmap(image);
            iv_icon.setVisibility(android.view.View.VISIBLE);
        }

        subtitleView = rootView.findViewById(R.id.tv_subtitulo);
        actionButton = rootView.findViewById(R.id.btn_action);
        // The listener has to be set before onCreateView; a listener assigned later is not
        // attached to the button.
        if (actionButton != null && clickListener != null) {
            actionButton.setOnClickListener(clickListener);
        }

        // With largeText set, the button gets 18 sp and the subtitle 20 sp; with largeText off,
        // both get 24 sp.
        if (session == null || session.largeText) {
            actionButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 18);
            subtitleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 20);
        } else {
            actionButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 24);
            subtitleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 24);
        }

        return rootView;
    }

    /**
     * The fragment manager recreates the fragment with this constructor; session is then null and
     * the text keeps the sizes of a new session (largeText).
     */
    public SelfieSuccessFragment() {
    }

    public SelfieSuccessFragment(SelfieSession session) {
        this.session = session;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the bitmap, session, listener and views, so the destroyed fragment no longer holds
        // them.
        clickListener = null;
        image = null;
        rootView = null;
        actionButton = null;
        subtitleView = null;
        session = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on rootView having been set by onCreateView; the label view and the class name go
        // to ViewFocusHelper.focusViewDelayed.
        android.view.View labelView = rootView.findViewById(R.id.tv_screen_label);
        ViewFocusHelper.focusViewDelayed(labelView, SelfieSuccessFragment.class.getSimpleName());
    }
}
