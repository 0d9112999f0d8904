package br.com.evladex.sdk.android.selfielib;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import androidx.appcompat.app.AppCompatActivity;

import br.com.evladex.sdk.android.selfielib.views.SelfieView;

import com.google.mlkit.vision.face.Face;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceAnalyzerTest {

    private static int guidance(boolean eyesCheck, Rect box, float yaw, Float eyesOpen) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SelfieSession session = new SelfieSession();
        session.eyesCheck = eyesCheck;
        SelfieView view = new SelfieView(activity, activity, session, new SelfieTexts(null, activity));
        view.inflateLayout();
        view.cancelTimeoutTimer();
        view.layout(0, 0, 1000, 1000);
        SelfieView.isVertical = true;
        new FaceAnalyzer(activity, view, session).updateFeedback(new Face(box, 0, yaw, 0, eyesOpen, eyesOpen, null, null));
        return view.messageResId;
    }

    @Test
    public void guidesTheUserUntilTheFaceIsCentredStraightAtTheRightDistance() {
        Rect centred = new Rect(280, 280, 720, 720);
        assertEquals(R.string.evladex_selfie_aguarde_um_instante, guidance(false, centred, 0, 0f));
        assertEquals(R.string.evladex_selfie_centralize_o_rosto, guidance(false, new Rect(20, 280, 460, 720), 0, 1f));
        assertEquals(R.string.evladex_selfie_alinhe_o_rosto, guidance(false, centred, 15, 1f));
        assertEquals(R.string.evladex_selfie_aproxime_o_aparelho, guidance(false, new Rect(400, 400, 600, 600), 0, 1f));
        assertEquals(R.string.evladex_selfie_afaste_o_aparelho, guidance(false, new Rect(150, 150, 850, 850), 0, 1f));
        assertEquals(R.string.evladex_selfie_mantenha_os_olhos_abertos, guidance(true, centred, 0, 0.1f));
        // a face whose eye-open probabilities the detector did not compute
        assertEquals(R.string.evladex_selfie_aguarde_um_instante, guidance(true, centred, 0, null));
    }
}
