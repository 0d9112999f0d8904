package br.com.evladex.sdk.android.selfielib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import br.com.evladex.sdk.android.selfielib.activities.SelfieActivity;
import br.com.evladex.sdk.android.selfielib.models.Erro;
import br.com.evladex.sdk.android.selfielib.models.Selfie;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SelfieActivityTest {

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
}
