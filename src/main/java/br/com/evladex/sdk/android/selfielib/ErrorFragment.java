/*
 * Error screen fragment: newInstance packs an Erro and a ConfiguracaoTexto into the arguments
 * bundle, and onCreateView reads them back to choose the icon, title, subtitle and button labels.
 * Defaults come from SelfieTexts and are overridden by error code when an error is present, with
 * codes 2, 11, 13 and 14 handled specially. The close, retry and secondary callbacks must be
 * assigned before the view is created, since bindClick attaches them only during onCreateView.
 * onDestroyView clears the view, the error and all three callbacks.
 */
package br.com.evladex.sdk.android.selfielib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.evladex.sdk.android.selfielib.models.ConfiguracaoTexto;
import br.com.evladex.sdk.android.selfielib.models.Erro;

public class ErrorFragment extends Fragment {
    public View rootView;
    public Erro error;
    public CompletionListener closeAction;
    public CompletionListener retryAction;
    public CompletionListener secondaryAction;

    /**
     * Both values travel as Serializable arguments, so they survive fragment re-creation by the
     * system, unlike the callback fields.
     */
    public static ErrorFragment newInstance(Erro aError, ConfiguracaoTexto texto) {
        Bundle args = new Bundle();
        args.putSerializable("error", aError);
        args.putSerializable("configText", texto);

        ErrorFragment fragment = new ErrorFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.evladex_selfie_fragment_erro, container, false);
        // Either value is null when the fragment has no arguments; a null configuration is handed
        // to SelfieTexts unchanged.
        error = (Erro)(getArguments() != null ? getArguments().getSerializable("error") : null);
        ConfiguracaoTexto configuracaoTexto = (ConfiguracaoTexto)(getArguments() != null ? getArguments().getSerializable("configText") : null);
        SelfieTexts texts = new SelfieTexts(configuracaoTexto, getContext());

        ImageView icon = rootView.findViewById(R.id.imageView);
        // Codes 11 and 14 share the camera icon and any code outside 2, 11, 13 and 14 gets the
        // info icon; with no error the icon keeps its layout default.
        if (error != null) {
            switch (error.getCodigo()) {
                case 2:
                    icon.setImageResource(R.drawable.evladex_selfie_icon_connection_error);
                    break;
                case 11:
                    icon.setImageResource(R.drawable.evladex_selfie_icon_camera_error);
                    break;

                case 14:
                    icon.setImageResource(R.drawable.evladex_selfie_icon_camera_error);
                    break;
                case 13:
                    icon.setImageResource(R.drawable.evladex_selfie_icon_data_error);
                    break;
                default:
                    icon.setImageResource(R.drawable.evladex_selfie_icon_info_error);
                    break;
            }
        }

        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        tvTitle.setText(texts.getText(R.string.evladex_selfie_erro_captura_title));
        tvTitle.setContentDescription(texts.getText(R.string.evladex_selfie_erro_captura_title));
        // With an error the title uses a plain string resource rather than the texts provider, and
        // its accessibility description becomes the error description.
        if (error != null) {
            // Code 11 gets the enable-camera title; every other code gets the generic error title.
            tvTitle.setText(error.getCodigo() == 11 ? R.string.evladex_selfie_error_screen_title_enable_camera : R.string.evladex_selfie_error_screen_title);
            tvTitle.setContentDescription(error.getDescricao());
        }

        TextView tvSubTitle = rootView.findViewById(R.id.tvSubTitle);
        tvSubTitle.setText(texts.getText(R.string.evladex_selfie_error_screen_subtitle));
        tvSubTitle.setContentDescription(texts.getText(R.string.evladex_selfie_error_screen_subtitle));
        if (error != null) {
            tvSubTitle.setText(error.getDescricao());
            tvSubTitle.setContentDescription(error.getDescricao());
        }

        Button btnTryAgain = rootView.findViewById(R.id.btnTryAgain);
        btnTryAgain.setText(texts.getText(R.string.evladex_selfie_erro_captura_botao_tentar_novamente));
        btnTryAgain.setContentDescription(texts.getText(R.string.evladex_selfie_erro_captura_botao_tentar_novamente));
        // Only code 11 relabels the button, to the enable-camera positive action; its content
        // description keeps the default retry text.
        if (error != null) {
            switch (error.getCodigo()) {
                case 11:
                    btnTryAgain.setText(R.string.evladex_selfie_enable_camera_button_positive_title);
                    break;
                default:
                    break;
            }
        }

        TextView textSecondary = rootView.findViewById(R.id.tvSecondaryBtn);
        textSecondary.setText(texts.getText(R.string.evladex_selfie_erro_captura_botao_sair_do_processo));
        textSecondary.setContentDescription(texts.getText(R.string.evladex_selfie_erro_captura_botao_sair_do_processo));
        // Codes 2, 13 and 11 force the secondary text visible, and 11 also relabels it to the
        // enable-camera negative action; other codes leave visibility as the layout sets it.
        if (error != null) {
            switch (error.getCodigo()) {
                case 2:
                case 13:
                    textSecondary.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    textSecondary.setVisibility(View.VISIBLE);
                    textSecondary.setText(R.string.evladex_selfie_enable_camera_button_negative_title);
                    break;
            }
        }

        // Must run after rootView is assigned, since bindClick looks the buttons up under it; a
        // callback that is still null leaves its button without a listener.
        bindClick(R.id.ivClose, closeAction);
        bindClick(R.id.btnTryAgain, retryAction);
        bindClick(R.id.tvSecondaryBtn, secondaryAction);

        ViewFocusHelper.focusViewDelayed(rootView.findViewById(R.id.tv_screen_label), this.getClass().getSimpleName());

        return rootView;
    }

    /**
     * Does nothing when the view is not inflated, the id is not found under rootView, or action is
     * null.
     */
    public final void bindClick(int buttonId, CompletionListener action) {
        if (rootView != null) {
            View button = rootView.findViewById(buttonId);
            if (button != null && action != null) {
                button.setOnClickListener(it -> action.onComplete());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the callbacks are cleared here, a view created again has no click handlers
        // unless they are assigned anew before onCreateView.
        rootView = null;
        error = null;
        closeAction = null;
        retryAction = null;
        secondaryAction = null;
    }
}
