package br.com.evladex.sdk.android.selfielib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Size;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraScene;
import androidx.fragment.app.Fragment;

import br.com.evladex.sdk.android.selfielib.activities.SelfieActivity;
import br.com.evladex.sdk.android.selfielib.models.Erro;
import br.com.evladex.sdk.android.selfielib.models.Selfie;
import br.com.evladex.sdk.android.selfielib.views.SelfieView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import server.SelfieServer;

@RunWith(RobolectricTestRunner.class)
public class SelfieActivityTest {
    private final SelfieServer server = new SelfieServer();

    @Before
    public void startServer() throws Exception {
        System.setProperty(HttpClients.SERVER_URL, server.start());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(HttpClients.SERVER_URL);
        CameraScene.show(null);
        SelfieView.isVertical = false;
        SelfieView.isCapturing = false;
        SelfieActivity.callbackProcessamentoLiveness = null;
    }

    private static Intent extras(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfieActivity.class);
        return intent.putExtra(ConfigKey.chave.decode(), key);
    }

    /** Builds the activity on a device with no network, with or without camera permission and accelerometer. */
    private static ActivityController<SelfieActivity> device(Intent intent, boolean camera, boolean accelerometer) {
        if (camera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<SelfieActivity> controller = Robolectric.buildActivity(SelfieActivity.class, intent);
        SelfieActivity activity = controller.get();
        if (accelerometer) {
            SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        return controller.setup();
    }

    private static Erro erro(SelfieActivity activity) {
        assertTrue(activity.isFinishing());
        return (Erro) shadowOf(activity).getResultIntent().getSerializableExtra("erro");
    }

    @Test
    public void theFlowAsksForItsLicenceAndEndsWithTheErrorWhenItCannotGetOne() throws Exception {
        SelfieActivity activity = device(extras("host-key"), true, true).get();
        Fragment shown = null;
        for (int i = 0; i < 2000 && !(shown instanceof ErrorFragment); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.getSupportFragmentManager().findFragmentById(R.id.principal);
        }
        ErrorFragment error = (ErrorFragment) shown;
        assertEquals(SelfieErrorCode.ERRO_NO_CONECTAR_NO_SERVIDOR.code, error.error.getCodigo());

        error.rootView.findViewById(R.id.tvSecondaryBtn).performClick();
        assertEquals(SelfieErrorCode.ERRO_USUARIO_CANCELOU_ACAO.code, erro(activity).getCodigo());
    }

    @Test
    public void leavingAfterTheCameraIsRefusedTellsTheJsonCallbackOfTheFailure() throws Exception {
        JSONObject[] received = new JSONObject[1];
        SelfieActivity.callbackProcessamentoLiveness = json -> received[0] = json;
        SelfieActivity activity = device(extras("host-key"), false, true).get();
        activity.onRequestPermissionsResult(1, SelfieActivity.CAMERA_PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ErrorFragment error = (ErrorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.principal);
        assertEquals(SelfieErrorCode.ERRO_CAMERA.code, error.error.getCodigo());

        error.rootView.findViewById(R.id.tvSecondaryBtn).performClick();
        SelfieActivity.callbackProcessamentoLiveness = null;
        assertEquals(SelfieErrorCode.ERRO_USUARIO_CANCELOU_ACAO.code, received[0].getInt("code"));
        assertEquals("falha", received[0].getString("status"));
        assertEquals("", received[0].getString("image"));
        assertEquals(SelfieErrorCode.ERRO_USUARIO_CANCELOU_ACAO.code, erro(activity).getCodigo());
    }

    @Test
    public void eachDeviceCheckEndsTheFlowWithItsOwnError() {
        // first: the sensor, once added, stays for the test's other activities
        assertEquals(SelfieErrorCode.ERRO_ACCELEROMETER.code, erro(device(extras("host-key"), true, false).get()).getCodigo());
        assertEquals(SelfieErrorCode.ERRO_VALIDAR_CHAVE.code, erro(device(extras(""), true, true).get()).getCodigo());
        Intent emulatorCheck = extras("host-key").putExtra(ConfigKey.segurancaExtraEmulatorCheck.decode(), true);
        assertEquals(SelfieErrorCode.ERRO_DEVICE_EMULATED.code, erro(device(emulatorCheck, true, true).get()).getCodigo());
    }

    @Test
    public void theSelfieCarriesTheCaptureIdAndTheImageInTheRequestedForm() {
        for (String returnType : new String[]{"BASE64", "path"}) {
            SelfieActivity activity = device(extras("host-key").putExtra(ConfigKey.tipoRetorno.decode(), returnType), false, true).get();
            SelfieSession done = activity.state;
            done.captureId = "capture-1";
            done.base64Image = "/9j/";
            done.imagePath = "/files/selfie.jpg";
            Result<SelfieSession, Erro> result = new Result<>();
            result.setValue(done);
            activity.onResult(result);

            Selfie selfie = (Selfie) shadowOf(activity).getResultIntent().getSerializableExtra("selfie");
            assertEquals("capture-1", selfie.getId());
            assertEquals(returnType.equals("path") ? "/files/selfie.jpg" : "/9j/", selfie.getImagem());
        }
    }

    @Test
    public void theSuccessScreenComesBackWhenTheActivityIsRecreated() {
        ActivityController<SelfieActivity> controller = device(extras("host-key"), false, true);
        controller.get().showFragment(new SelfieSuccessFragment(controller.get().state), TransitionDirection.NO_ANIMATION);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.principal) instanceof SelfieSuccessFragment);
    }

    /**
     * Starts the flow on a device with network, camera permission and an accelerometer, its requests
     * going to the stand-in server; the licence request, which the stand-in refuses, is cancelled
     * before its answer lands (create() leaves the main looper unrun).
     */
    private static SelfieFlowController started(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<SelfieActivity> controller = Robolectric.buildActivity(SelfieActivity.class, intent).create();
        SelfieFlowController flow = (SelfieFlowController) controller.get().controller.process;
        flow.task.cancel(true);
        controller.start().postCreate(null).resume().visible();
        return flow;
    }

    // The flow goes on as after a licence answer: its fields in the session.
    private static void answerTheLicence(SelfieFlowController flow) {
        flow.session.livenessLicense = "licence-1";
        flow.session.livenessAuthentication = "host-credentials";
        flow.session.template = "";
        Result<SelfieSession, ErrorData> licence = new Result<>();
        licence.setValue(flow.session);
        ((LicenseCheckTask) flow.task).callback.onResult(licence);
    }

    /**
     * Runs the main looper until the condition holds (at most 30 s), the device held upright: an
     * accelerometer event reaches the main looper every 100 ms, as from the device's sensor.
     */
    private static void hold(BooleanSupplier condition) throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        SensorEvent upright = SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 9.8f, 0}).build();
        Handler main = new Handler(Looper.getMainLooper());
        Timer accelerometer = new Timer();
        accelerometer.schedule(new TimerTask() {
            @Override
            public void run() {
                main.post(() -> shadowOf(sensors).sendSensorEventToListeners(upright));
            }
        }, 0, 100);
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        accelerometer.cancel();
    }

    /** What the camera sees: a face (skin, two eyes, a mouth) as wide as the given share of the picture. */
    private static Bitmap face(float share) {
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 50, 70));
        float rx = 120 * share;
        float ry = rx * 4 / 3;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(120 - rx, 160 - ry, 120 + rx, 160 + ry, paint);
        paint.setColor(Color.rgb(30, 20, 20));
        canvas.drawCircle(120 - rx * 0.4f, 160 - ry * 0.25f, rx * 0.15f, paint);
        canvas.drawCircle(120 + rx * 0.4f, 160 - ry * 0.25f, rx * 0.15f, paint);
        canvas.drawRect(120 - rx * 0.4f, 160 + ry * 0.55f, 120 + rx * 0.4f, 160 + ry * 0.6f, paint);
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFaceShownFarThenNearEndsWithTheServersCaptureIdAndTheImageInTheRequestedForm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (String id : new String[]{"0", "1"}) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, camera);
        }
        for (String returnType : new String[]{"BASE64", "path"}) {
            JSONObject[] received = new JSONObject[1];
            SelfieActivity.callbackProcessamentoLiveness = json -> received[0] = json;
            CameraScene.show(face(0.44f));
            SelfieFlowController flow = started(extras("host-key").putExtra(ConfigKey.tipoRetorno.decode(), returnType)
                    .putExtra(ConfigKey.tempoDelayMensagem.decode(), 200));
            answerTheLicence(flow);
            SelfieActivity activity = (SelfieActivity) flow.context;
            hold(() -> flow.session.proximity == Proximity.PERTO);
            CameraScene.show(face(0.55f));
            hold(activity::isFinishing);

            Selfie selfie = (Selfie) shadowOf(activity).getResultIntent().getSerializableExtra("selfie");
            assertEquals("sucesso", received[0].getString("status"));
            assertEquals(19, received[0].getInt("code"));
            assertEquals(36, selfie.getId().length());
            assertEquals(selfie.getId(), received[0].getString("id"));
            assertEquals(selfie.getImagem(), received[0].getString("image"));
            byte[] jpeg = returnType.equals("path") ? Files.readAllBytes(new File(selfie.getImagem()).toPath())
                    : Base64.decode(selfie.getImagem(), Base64.DEFAULT);
            assertEquals(240, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        }
    }

    @Test
    public void aDeviceThatListsASingleCameraGivesItsMegapixels() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        assertEquals(12, new SelfieView(activity, activity, new SelfieSession(), null).getCamerasMegaPixel());
    }

    @Test
    public void anUploadWithATokenTheServerNeverIssuedEndsWithTheTokenError() throws Exception {
        SelfieFlowController flow = started(extras("host-key"));
        SelfieActivity activity = (SelfieActivity) flow.context;
        // within the time of a token issued now, as after handleInitResult
        flow.startTime = new Date().getTime();
        flow.elapsedBase = 300000L;
        flow.session.livenessLicense = "licence-1";
        flow.session.capturedImage = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        flow.session.faceImage = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        flow.session.token = "forged-token";
        flow.startUploadTask();
        hold(activity::isFinishing);
        assertEquals(SelfieErrorCode.ERRO_TOKEN_EXPIRED.code, erro(activity).getCodigo());
    }

    @Test
    public void aBackGestureOnTheExitQuestionReturnsToTheCameraOfTheSession() throws Exception {
        SelfieFlowController flow = started(extras("host-key"));
        answerTheLicence(flow);
        hold(() -> flow.currentFragment instanceof CameraFragment && ((CameraFragment) flow.currentFragment).cameraView != null);
        CameraFragment camera = (CameraFragment) flow.currentFragment;
        camera.cameraView.findViewById(R.id.ivClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the back gesture, as predictive back hands it to the screen
        ((SelfieActivity) flow.context).getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(flow.session, camera.cameraView.state);
        flow.cancelCapture();
    }

    @Test
    public void aNestedListItemKeepsTheItemsAfterIt() {
        JSONArray json = new JsonItemList(Arrays.asList(new JsonListItem("list", "items"), new IntegerParam(90))).toJson();
        assertEquals(2, json.length());
    }

    @Test
    public void aSessionWithItsPicturesSerializes() throws Exception {
        SelfieSession session = new SelfieSession();
        session.captureId = "capture-1";
        session.capturedImage = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(session);
        SelfieSession read = (SelfieSession) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("capture-1", read.captureId);
    }
}
