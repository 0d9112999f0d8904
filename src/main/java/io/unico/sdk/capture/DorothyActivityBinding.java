package io.unico.sdk.capture;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privora.acessobio_android.R;

/** View binding of the liveness screen's layout (activity_dorothy). */
public final class DorothyActivityBinding {
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final ProgressBar loadingProgressBar;
    @NonNull
    public final LinearLayout predictLoadingLayout;
    @NonNull
    public final ProgressBar predictProgressBar;
    @NonNull
    public final LinearLayout tryAgainLayout;
    @NonNull
    public final ImageView alertIcon;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final Button tryAgainButton;

    private DorothyActivityBinding(@NonNull ConstraintLayout rootLayout) {
        this.rootLayout = rootLayout;
        loadingProgressBar = rootLayout.findViewById(R.id.unico_progressBar_capture);
        predictLoadingLayout = rootLayout.findViewById(R.id.dorothy_retry_loading_container);
        predictProgressBar = rootLayout.findViewById(R.id.dorothy_retry_progress);
        tryAgainLayout = rootLayout.findViewById(R.id.dorothy_retry_try_again_container);
        alertIcon = rootLayout.findViewById(R.id.dorothy_retry_icon);
        titleText = rootLayout.findViewById(R.id.dorothy_retry_title);
        messageText = rootLayout.findViewById(R.id.dorothy_retry_message);
        tryAgainButton = rootLayout.findViewById(R.id.dorothy_retry_try_again_button);
    }

    @NonNull
    public View getRoot() {
        return rootLayout;
    }

    @NonNull
    public static DorothyActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return new DorothyActivityBinding((ConstraintLayout) inflater.inflate(R.layout.activity_dorothy, null, false));
    }
}
