/*
 * Shows a loading screen with a title, an optional upload-mode image and subtitle, and a progress
 * bar. newInstance puts the accessibility flag and the text configuration in the arguments Bundle,
 * while uploadMode and the ListenerRegistry are set as plain fields. onCreateView registers the
 * fragment with the registry so updateProgress calls reach the bar. onDestroyView unregisters it
 * and drops the view references.
 */
package br.com.evladex.sdk.android.selfielib;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import br.com.evladex.sdk.android.selfielib.models.ConfiguracaoTexto;

public class LoadingFragment extends Fragment implements ProgressListener2 {
    public boolean uploadMode = false;
    public ListenerRegistry loadingCallback;
    public View rootView = null;
    public SelfieTexts textProvider;
    public TextView subtitleView = null;
    public ImageView loaderImage = null;
    public ProgressBar progressBar = null;
    public boolean isAcessibilidadeAmais = false;

    public static LoadingFragment newInstance(SelfieSession config, ConfiguracaoTexto mergeTexto
            , boolean uploadMode, ListenerRegistry loadingCallback) {
        Bundle args = new Bundle();
        args.putBoolean("isAcessibilidadeAmais", config.accessibility);
        args.putSerializable("configuracaoTextoMergeResource", mergeTexto);

        LoadingFragment fragment = new LoadingFragment();
        // These two are plain fields rather than arguments, so a fragment the system recreates
        // from its Bundle starts with uploadMode false and no registry.
        fragment.uploadMode = uploadMode;
        fragment.loadingCallback = loadingCallback;
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.evladex_selfie_fragment_loading_picture, container, false);
        // Inicia a variável com o valor enviado no argument
        isAcessibilidadeAmais = getArguments() != null && getArguments().getBoolean("isAcessibilidadeAmais");
        // Needs the arguments set by newInstance, because getArguments() is not null-checked on
        // this line.
        ConfiguracaoTexto configuracaoTexto = (ConfiguracaoTexto) (getArguments()).getSerializable("configuracaoTextoMergeResource");
        textProvider = new SelfieTexts(configuracaoTexto, getContext());
        TextView title = rootView.findViewById(R.id.tv_loading_title);
        title.setText(textProvider.getText(R.string.evladex_selfie_loading));
        title.setContentDescription(textProvider.getText(R.string.evladex_selfie_loading));
        subtitleView = rootView.findViewById(R.id.tv_loading_subtitle);

        View view;
        loaderImage = rootView.findViewById(R.id.loader);
        progressBar = rootView.findViewById(R.id.pbProcessing);
        progressBar.setProgress(0);

        // Upload mode swaps in the upload image and sets the subtitle. Otherwise the subtitle
        // keeps its layout text.
        if (uploadMode) {
            loaderImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.evladex_selfie_capture_loading_upload_validation_image, null));
            subtitleView.setText(textProvider.getText(R.string.evladex_selfie_upload_image_subtitle_one));
            subtitleView.setContentDescription(textProvider.getText(R.string.evladex_selfie_upload_image_subtitle_one));
        }
        // The title is bolded only when the accessibility mode is off.
        if (!isAcessibilidadeAmais) {
            title.setTypeface(null, Typeface.BOLD);
        }
        view = rootView.findViewById(R.id.tv_screen_label);
        ViewFocusHelper.focusViewDelayed(view, this.getClass().getSimpleName());

        // Registration happens on every view creation and is undone in onDestroyView, so the
        // registry never holds a fragment whose views are gone.
        if (loadingCallback != null) {
            loadingCallback.addListener(this);
        }
        return rootView;
    }

    @Override
    public void updateProgress(int progress) {
        // Progress can arrive after onDestroyView has cleared the bar, so a null bar is ignored.
        if(progressBar != null){
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (loadingCallback != null) {
            loadingCallback.removeListener(this);
        }
        rootView = null;
        subtitleView = null;
        loaderImage = null;
        progressBar = null;
    }
}
