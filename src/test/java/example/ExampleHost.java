package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import androidx.camera.core.CameraScene;

import com.privora.acessobio_android.AcessoBioListener;
import com.privora.acessobio_android.R;
import com.privora.acessobio_android.activities.SelfieXActivity;
import com.privora.acessobio_android.document.DocumentXActivity;
import com.privora.acessobio_android.iAcessoBioDocument;
import com.privora.acessobio_android.iAcessoBioSelfie;
import com.privora.acessobio_android.onboarding.AcessoBio;
import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource;
import com.privora.acessobio_android.onboarding.LocaleTypes;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener;
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener;
import com.privora.acessobio_android.onboarding.models.Environment;
import com.privora.acessobio_android.onboarding.types.DocumentType;
import com.privora.acessobio_android.onboarding.types.OriginType;
import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.services.dto.ResultCamera;

import io.unico.sdk.capture.DefaultTheme;
import io.unico.sdk.capture.RemoteApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.CaptureServer;

/**
 * An example host app: it builds the camera, prepares the selfie camera from its JSON config asset
 * and the document camera from a data source, opens each, shows the camera a face, and prints what
 * its listeners receive. Run it with {@code mvn test -Dtest=ExampleHost}.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(shadows = {YuvToRgbStandIn.ShadowAllocation.class, YuvToRgbStandIn.ShadowScriptIntrinsicYuvToRGB.class})
public class ExampleHost {
    static final String HOST_KEY = "example-host-key";
    static final String PACKAGE = "com.privora.acessobio_android";

    private CaptureServer server;

    @Before
    public void startServer() throws Exception {
        server = new CaptureServer(Map.of(HOST_KEY, PACKAGE));
        System.setProperty(RemoteApi.SERVER_URL, server.start());
    }

    @After
    public void stopServer() {
        server.stop();
        CameraScene.show(null);
    }

    @Test
    public void run() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        UnicoCheckCamera camera = new AcessoBio(host)
                .setAutoCapture(true)
                .setSmartFrame(false)
                .setEnvironment(Environment.PROD)
                .setLocale(LocaleTypes.PT_BR)
                .setOrigin(OriginType.ANDROID, "1.0.0")
                .setTimeoutSession(40.0)
                .setTheme(new DefaultTheme())
                .build();
        CameraScene.show(face());

        camera.prepareSelfieCamera("unico-config.json", host);
        waitFor(() -> host.selfieOpener != null || host.error != null);
        host.selfieOpener.open(host);
        showScreen(host, SelfieXActivity.class);
        waitFor(() -> host.selfie != null || host.error != null);
        System.out.println("selfie: " + describe(host.selfie));
        System.out.println("selfie, opened by the server: " + server.open(host.selfie.getEncrypted()).get("type"));

        camera.prepareDocumentCamera(new Config(HOST_KEY, PACKAGE), host);
        waitFor(() -> host.documentOpener != null || host.error != null);
        host.documentOpener.open(DocumentType.RG_FRENTE, host);
        DocumentXActivity screen = showScreen(host, DocumentXActivity.class);
        screen.findViewById(R.id.take_picture_document).performClick();
        waitFor(() -> host.document != null || host.error != null);
        System.out.println("document: " + describe(host.document));
        System.out.println("document, opened by the server: " + server.open(host.document.getEncrypted()).get("type")
                + " of document type " + server.open(host.document.getEncrypted()).get("documentType"));
    }

    /** Builds the capture screen that the SDK started from the host, as the system would. */
    static <T extends Activity> T showScreen(Activity host, Class<T> screen) {
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Runs the main looper (the camera's frames, the SDK's callbacks) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** What the camera sees: a face (skin, two eyes, a mouth) in front of a dark wall. */
    static Bitmap face() {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 50, 70));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(150, 200, 330, 440, paint);
        paint.setColor(Color.rgb(30, 20, 20));
        canvas.drawCircle(205, 290, 14, paint);
        canvas.drawCircle(275, 290, 14, paint);
        canvas.drawRect(205, 385, 275, 395, paint);
        return bitmap;
    }

    private static String describe(ResultCamera result) {
        return result == null ? "none" : "base64 of " + result.getBase64().length() + " chars, encrypted "
                + result.getEncrypted().length() + " chars";
    }

    /** The host's document camera configuration. */
    static final class Config implements AcessoBioConfigDataSource {
        private final String hostKey;
        private final String bundleIdentifier;

        Config(String hostKey, String bundleIdentifier) {
            this.hostKey = hostKey;
            this.bundleIdentifier = bundleIdentifier;
        }

        @Override
        public String getHostKey() {
            return hostKey;
        }

        @Override
        public String getBundleIdentifier() {
            return bundleIdentifier;
        }
    }

    /** The host activity: the SDK's listener and the camera listeners; it prints what it receives. */
    public static class Host extends Activity implements AcessoBioListener, SelfieCameraListener,
            DocumentCameraListener, iAcessoBioSelfie, iAcessoBioDocument {
        UnicoCheckCameraOpener.Selfie selfieOpener;
        UnicoCheckCameraOpener.Document documentOpener;
        ResultCamera selfie;
        ResultCamera document;
        ErrorBio error;
        String event;

        @Override
        public void onCameraReady(UnicoCheckCameraOpener.Selfie cameraOpener) {
            System.out.println("selfie camera ready");
            selfieOpener = cameraOpener;
        }

        @Override
        public void onSelfieFailed(ErrorBio errorBio) {
            print("selfie camera failed", errorBio);
        }

        @Override
        public void onCameraReady(UnicoCheckCameraOpener.Document cameraOpener) {
            System.out.println("document camera ready");
            documentOpener = cameraOpener;
        }

        @Override
        public void onDocumentFailed(ErrorBio errorBio) {
            print("document camera failed", errorBio);
        }

        @Override
        public void onSuccessSelfie(ResultCamera result) {
            selfie = result;
        }

        @Override
        public void onErrorSelfie(ErrorBio errorBio) {
            print("selfie error", errorBio);
        }

        @Override
        public void onSuccessDocument(ResultCamera result) {
            document = result;
        }

        @Override
        public void onErrorDocument(ErrorBio errorBio) {
            print("document error", errorBio);
        }

        @Override
        public void onErrorAcessoBio(ErrorBio errorBio) {
            print("error", errorBio);
        }

        @Override
        public void onUserClosedCameraManually() {
            event = "user closed the camera";
            System.out.println(event);
        }

        @Override
        public void onSystemClosedCameraTimeoutSession() {
            event = "session timed out";
            System.out.println(event);
        }

        @Override
        public void onSystemChangedTypeCameraTimeoutFaceInference() {
            event = "switched to manual capture";
            System.out.println(event);
        }

        private void print(String what, ErrorBio errorBio) {
            error = errorBio;
            System.out.println(what + ": " + errorBio.getCode() + " " + errorBio.getDescription());
        }
    }
}
