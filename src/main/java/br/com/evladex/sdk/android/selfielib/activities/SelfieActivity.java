/*
 * Hosts the selfie capture flow: onCreate builds a SelfieSession from the launching intent's
 * extras, empties and recreates a private selfie directory, then hands the session, texts and this
 * activity to a SelfieStarter. Permission results, back presses and returns from app settings are
 * relayed to the starter's process or runChecks. onResult and the permission-dialog cancel path
 * both finish with RESULT_OK, carrying either a Selfie or an Erro extra. showFragment swaps
 * fragments into the principal container with slide animations.
 */
package br.com.evladex.sdk.android.selfielib.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.evladex.sdk.android.selfielib.R;
import br.com.evladex.sdk.android.selfielib.ConfigKey;
import br.com.evladex.sdk.android.selfielib.ErrorData;
import br.com.evladex.sdk.android.selfielib.Result;
import br.com.evladex.sdk.android.selfielib.SelfieErrorCode;
import br.com.evladex.sdk.android.selfielib.SelfieHost;
import br.com.evladex.sdk.android.selfielib.SelfieSession;
import br.com.evladex.sdk.android.selfielib.SelfieStarter;
import br.com.evladex.sdk.android.selfielib.SelfieTexts;
import br.com.evladex.sdk.android.selfielib.TransitionDirection;
import br.com.evladex.sdk.android.selfielib.handles.CallbackProcessamentoLiveness;
import br.com.evladex.sdk.android.selfielib.models.ConfiguracaoTexto;
import br.com.evladex.sdk.android.selfielib.models.Erro;
import br.com.evladex.sdk.android.selfielib.models.Selfie;

import java.io.File;

public class SelfieActivity extends AppCompatActivity implements SelfieHost {
    /**
     * Private storage folder for captures, emptied and recreated in each onCreate.
     */
    public File selfieDir;
    public SelfieSession state;
    public SelfieTexts textProvider;
    /**
     * Created at the end of onCreate and nulled in onDestroy, which is why the back, permission
     * and settings handlers check it for null.
     */
    public SelfieStarter controller;

    /**
     * Atribuicao por Reflection
     */
    @Keep
    public static CallbackProcessamentoLiveness callbackProcessamentoLiveness;

    /**
     * Checked one by one in hasCameraPermission and requested as a batch in
     * requestCameraPermission.
     */
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    /**
     * Registered as a field initializer so the launcher exists before the activity reaches
     * STARTED, as the Activity Result API requires; returns go to onSettingsReturned.
     */
    public ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onSettingsReturned
    );

    @Override
    public void onResult(Result<SelfieSession, Erro> result) {
        Intent it = new Intent();
        // Success and failure both finish with RESULT_OK, so callers tell them apart by whether
        // the "selfie" or the "erro" extra is present.
        if (result.ok) {
            Selfie selfie = new Selfie();
            selfie.setId(state.captureId);
            // storageMode was lowercased in onCreate, so any mode containing "base64" returns the
            // encoded image and every other mode returns the file path.
            selfie.setImagem(state.storageMode.contains("base64") ? result.value.base64Image : result.value.imagePath);
            it.putExtra("selfie", selfie);
        } else {
            it.putExtra("erro", result.error);
        }
        this.setResult(RESULT_OK, it);
        this.finish();
        Runtime.getRuntime().gc();
    }

    /**
     * Returns false at the first entry not granted and true only when every entry is granted.
     */
    public boolean hasCameraPermission() {
        for (String perm : CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED
            ) {
                return false;
            }
        }
        return true;
    }
    /**
     * super is not called, so Back does not close the activity by itself; it only notifies the
     * starter's process when both exist and otherwise does nothing.
     */
    @Override
    public void onBackPressed() {
        if(controller!=null){
            if(controller.process!=null){
                controller.process.onFinished();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evladex_selfie_fragment_principal);
        state = new SelfieSession();

        // Without extras the session keeps SelfieSession defaults and textProvider stays null, and
        // both are passed to SelfieStarter like that.
        Bundle parameters = getIntent().getExtras();
        if (parameters != null) {
            String key = parameters.getString(ConfigKey.chave.decode(), "");
            boolean wizard = parameters.getBoolean(ConfigKey.wizard.decode(), false);
            parameters.getBoolean(ConfigKey.mudarCamera.decode(), false);
            boolean telaDeSucesso = parameters.getBoolean(ConfigKey.telaDeSucesso.decode(), true);
            boolean rootCheck = parameters.getBoolean(ConfigKey.segurancaExtraRootCheck.decode(), false);
            boolean emulatorCheck = parameters.getBoolean(ConfigKey.segurancaExtraEmulatorCheck.decode(), false);
            boolean sslPinning = parameters.getBoolean(ConfigKey.segurancaExtraSslPinning.decode(), false);
            // Quality is not read from the extras; it is always the decoded low value, lowercased
            // below.
            String quality = ConfigKey.low.decode();
            boolean luminosityCheck = parameters.getBoolean(ConfigKey.verificarLuminosidade.decode(), false);
            // Defaults to the decoded path value; stored lowercased as storageMode and tested for
            // "base64" in onResult.
            String returnType = parameters.getString(ConfigKey.tipoRetorno.decode(), ConfigKey.path.decode());
            boolean performance = parameters.getBoolean(ConfigKey.performance.decode(), false);
            boolean eyesCheck = parameters.getBoolean(ConfigKey.verificarOlhos.decode(), false);

            ConfiguracaoTexto configuracaoTexto = (ConfiguracaoTexto) parameters.getSerializable(ConfigKey.configuracaoTexto.decode());
            textProvider = new SelfieTexts(configuracaoTexto, this);
            boolean returnErrors = parameters.getBoolean(ConfigKey.retornarErros.decode(), false);
            parameters.getBoolean(ConfigKey.acessibilidade.decode(), false);
            parameters.getBoolean(ConfigKey.swiper.decode(), false);
            boolean multipleFaces = parameters.getBoolean(ConfigKey.permitirMaisDeUmaFace.decode(), false);
            String cameraDefault = parameters.getString(ConfigKey.cameraDefault.decode(), ConfigKey.front.decode());

            state.key = key;
            state.wizard = wizard;
            state.getTimer().getClass();
            state.showSuccessScreen = telaDeSucesso;
            state.accessibility = false;
            state.sslPinning = sslPinning;
            state.rootCheck = rootCheck;
            state.emulatorCheck = emulatorCheck;
            state.luminosityCheck = luminosityCheck;
            state.quality = quality.toLowerCase();
            state.getClass();
            state.storageMode = returnType.toLowerCase();
            state.performance = performance;
            state.eyesCheck = eyesCheck;
            state.skipErrors = returnErrors;
            // Timing and retry counters restart at zero for every new activity.
            state.startTime = 0;
            state.retryCount = 0;
            state.multipleFaces = multipleFaces;
            // 1 = back camera, 0 = front camera
            state.cameraFacing = cameraDefault.equals(ConfigKey.back.decode()) ? 1 : 0;
            state.confirmExit = parameters.getBoolean(ConfigKey.telaConfirmacaoDeSaida.decode(), true);
            // A missing delay extra yields 0.
            state.checkPeriod = parameters.getInt(ConfigKey.tempoDelayMensagem.decode(), 0);


        }

        // Deletes the files directly inside the folder, then the folder itself, and recreates it,
        // so each activity starts with no captures from an earlier run.
        selfieDir = new File(getFilesDir().toString() + "/evladex/selfie/");
        if (selfieDir.exists()) {
            for(String child :  selfieDir.list()){
                new File(selfieDir, child).delete();
            }
            selfieDir.delete();
        }
        if (!selfieDir.exists()) {
            selfieDir.mkdirs();
        }

        // Created last, once the session is filled and the folder exists; this activity is passed
        // in two argument positions.
        controller = new SelfieStarter(this, state, this, textProvider);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denied entry makes allGranted false; an empty grantResults array, which Android
        // delivers when the request is interrupted, leaves it true.
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }

        // The outcome goes to the starter's process regardless of requestCode.
        if (controller != null) {
            if(controller.process!=null){
                controller.process.onResult(allGranted);
            }
        }
    }

    /**
     * Negative button of the permission dialog: outside wizard mode it finishes with an
     * ERRO_CAMERA Erro in the "erro" extra; in wizard mode or with no session the dialog simply
     * closes.
     */
    private void onPermissionDialogCancelled(DialogInterface dialog, int button) {
        if (state != null) {
            if (!state.wizard) {
                Erro error = toError(SelfieErrorCode.ERRO_CAMERA.toMessage());
                Intent it = new Intent();
                it.putExtra("erro", error);
                this.setResult(RESULT_OK, it);
                this.finish();
                Runtime.getRuntime().gc();
            }
        }
    }

    /**
     * Opens this app's system details page through settingsLauncher so that coming back is
     * delivered to onSettingsReturned.
     */
    private void openAppSettings(DialogInterface dialog, int button) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        settingsLauncher.launch(intent);
    }

    /**
     * Outside wizard mode the starter's checks run again on return from settings, whatever result
     * the settings screen reported.
     */
    private void onSettingsReturned(ActivityResult result) {
        if (state != null) {
            if (!state.wizard) {
                if (controller != null)
                    controller.runChecks();
            }
        }
    }

    /**
     * The message is resolved through textProvider, so this needs textProvider to be set, which
     * happens only when the intent carried extras.
     */
    public Erro toError(ErrorData error) {
        return new Erro(error.code, textProvider.getText(error.messageResId), error.captureId);
    }

    public final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.evladex_selfie_permission_camera)
                .setMessage(R.string.evladex_selfie_permission_camera_config_description)
                .setNegativeButton(R.string.evladex_selfie_permission_camera_cancel, this::onPermissionDialogCancelled)
                .setPositiveButton(R.string.evladex_selfie_permission_camera_settings, this::openAppSettings);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each fragment replaces the principal container and goes on the back stack, so a pop restores
     * the previous one.
     */
    public void showFragment(Fragment fragment, TransitionDirection direction) {
        try {
            FragmentTransaction transition = getSupportFragmentManager().beginTransaction();
            // Animations are ordered enter, exit, popEnter, popExit, so pops slide the opposite
            // way to the forward move; a direction matching neither case gets no custom slides.
            switch (direction) {
                case RIGHT_TO_LEFT:
                    transition.setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right);
                    break;
                case LEFT_TO_RIGHT:
                    transition.setCustomAnimations(
                            R.anim.slide_in_left,
                            R.anim.slide_out_right,
                            R.anim.slide_in_right,
                            R.anim.slide_out_left);
                    break;
            }
            transition.replace(R.id.principal, fragment);
            transition.addToBackStack(null);
            transition.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transition.commit();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * When the system says a rationale should be shown, the settings dialog is shown instead of
     * the runtime prompt; otherwise request code 1 asks for CAMERA_PERMISSIONS and the answer
     * arrives in onRequestPermissionsResult.
     */
    public void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showPermissionDialog();
        } else {
            requestPermissions(CAMERA_PERMISSIONS, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        state = null;
        controller = null;
        selfieDir = null;
        textProvider = null;
        // The static callback is cleared along with the instance fields, so it must be set again
        // before the next activity depends on it.
        callbackProcessamentoLiveness = null;

        Runtime.getRuntime().gc();
    }
}
