package example;

import static example.ExampleHost.HOST_KEY;
import static example.ExampleHost.PACKAGE;
import static example.ExampleHost.showScreen;
import static example.ExampleHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.AsyncTask;

import androidx.camera.core.CameraScene;

import com.google.gson.JsonObject;
import com.google.mlkit.vision.face.Face;
import com.privora.acessobio_android.R;
import com.privora.acessobio_android.activities.SelfieXActivity;
import com.privora.acessobio_android.document.DocumentXActivity;
import com.privora.acessobio_android.exceptions.UnicoCheckException;
import com.privora.acessobio_android.onboarding.AcessoBio;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraImpl;
import com.privora.acessobio_android.onboarding.types.DocumentType;


import io.unico.sdk.capture.Environment;
import io.unico.sdk.capture.RemoteApi;
import io.unico.sdk.capture.UnicoCheckCameraImplprepareCamera1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import server.CaptureServer;

/** The start of the program: building the camera, and the selfie and document paths through the SDK's own classes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {YuvToRgbStandIn.ShadowAllocation.class, YuvToRgbStandIn.ShadowScriptIntrinsicYuvToRGB.class})
public class StartTest {
    private CaptureServer server;
    private ExampleHost.Host host;

    @Before
    public void setUp() throws Exception {
        server = new CaptureServer(Map.of(HOST_KEY, PACKAGE));
        System.setProperty(RemoteApi.SERVER_URL, server.start());
        host = Robolectric.buildActivity(ExampleHost.Host.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        CameraScene.show(null);
    }

    private UnicoCheckCamera camera() {
        return new AcessoBio(host).build();
    }

    @Test
    public void buildsTheCameraForAHostThatListens() {
        assertTrue(camera() instanceof UnicoCheckCameraImpl);
        Activity notAListener = Robolectric.buildActivity(Activity.class).setup().get();
        assertThrows(UnicoCheckException.class, () -> new AcessoBio(notAListener));
    }

    @Test
    public void selfieOfTheFaceTheCameraSees() throws Exception {
        CameraScene.show(ExampleHost.face());
        camera().prepareSelfieCamera("unico-config.json", host);
        waitFor(() -> host.selfieOpener != null);
        host.selfieOpener.open(host);
        showScreen(host, SelfieXActivity.class);
        waitFor(() -> host.selfie != null);

        JsonObject sealed = server.open(host.selfie.getEncrypted());
        assertEquals("selfie", sealed.get("type").getAsString());
        assertEquals(host.selfie.getBase64(), sealed.get("image").getAsString());
        assertNull(host.error);
    }

    @Test
    public void aFaceWithoutEyeLandmarksIsNotInsideTheMask() {
        Environment environment = new Environment(new UnicoCheckCameraImplprepareCamera1(480, 640, 1, 96, 384, 440, 200), false);
        assertFalse(environment.checkFace(new Face(new Rect(150, 200, 330, 440), 0, 0, 0, 1f, 1f, 0f, 1)));
    }

    @Test
    public void documentCapturedOnTheButton() throws Exception {
        CameraScene.show(ExampleHost.face());
        camera().prepareDocumentCamera(new ExampleHost.Config(HOST_KEY, PACKAGE), host);
        waitFor(() -> host.documentOpener != null);
        host.documentOpener.open(DocumentType.CPF, host);
        showScreen(host, DocumentXActivity.class).findViewById(R.id.take_picture_document).performClick();
        waitFor(() -> host.document != null);

        JsonObject sealed = server.open(host.document.getEncrypted());
        assertEquals(DocumentType.CPF.getId(), sealed.get("documentType").getAsInt());
        assertEquals(host.document.getBase64(), sealed.get("image").getAsString());
    }

    @Test
    public void eachOfTwoQueuedPreparesAnswersItsOwnListener() throws Exception {
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                queued.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        UnicoCheckCamera camera = camera();
        camera.prepareSelfieCamera("unico-config.json", host);
        camera.prepareDocumentCamera(new ExampleHost.Config(HOST_KEY, PACKAGE), host);
        queued.countDown();
        waitFor(() -> host.selfieOpener != null && host.documentOpener != null);
        assertNotNull(host.selfieOpener);
        assertNotNull(host.documentOpener);
    }

    @Test
    public void refusesAConfigurationOfAnotherApp() throws Exception {
        camera().prepareDocumentCamera(new ExampleHost.Config(HOST_KEY, "com.example.other"), host);
        waitFor(() -> host.error != null);
        assertEquals(73101, host.error.getCode());
        assertNull(host.documentOpener);
    }

    @Test
    public void refusesAHostKeyThatTheServerDoesNotAuthorise() throws Exception {
        camera().prepareDocumentCamera(new ExampleHost.Config("unknown-key", PACKAGE), host);
        waitFor(() -> host.error != null);
        assertEquals(73004, host.error.getCode());
    }

    @Test
    public void failsOnAMissingConfigAsset() throws Exception {
        camera().prepareSelfieCamera("missing.json", host);
        waitFor(() -> host.error != null);
        assertEquals(73003, host.error.getCode());
    }

    @Test
    public void reportsTheScreenEventsToTheHost() throws Exception {
        camera().prepareSelfieCamera("unico-config.json", host);
        waitFor(() -> host.selfieOpener != null);
        host.selfieOpener.open(host);
        SelfieXActivity screen = showScreen(host, SelfieXActivity.class);
        // The camera sees no face: once the face-inference timeout runs out, the screen switches to manual capture.
        waitFor(() -> host.event != null);
        assertEquals("switched to manual capture", host.event);
        screen.onBackPressed();
        waitFor(() -> "user closed the camera".equals(host.event));
        assertEquals("user closed the camera", host.event);
        assertNotNull(host.selfieOpener);
    }

    @Test
    public void switchesToManualCaptureAfterTheScreenComesBack() throws Exception {
        camera().prepareSelfieCamera("unico-config.json", host);
        waitFor(() -> host.selfieOpener != null);
        host.selfieOpener.open(host);
        ActivityController<SelfieXActivity> screen =
                Robolectric.buildActivity(SelfieXActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // The user leaves the screen and comes back: the face-inference timeout still runs out.
        screen.pause().stop();
        screen.restart().start().resume();
        waitFor(() -> host.event != null);
        assertEquals("switched to manual capture", host.event);
    }
}
