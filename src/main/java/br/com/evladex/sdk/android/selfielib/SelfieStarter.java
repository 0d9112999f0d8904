/*
 * Runs device checks as soon as it is constructed, then either creates the capture flow or reports
 * failure to the host. The checks go in order: non-empty key, emulator build properties, root
 * indicators, then an accelerometer. Each runs only while the earlier ones passed, so result holds
 * the first failure. On success, legacyFlow chooses SelfiePresenter or SelfieFlowController as
 * process. On failure, the host must be a SelfieActivity; it gets onResult before the constructor
 * returns, and process stays null.
 */
package br.com.evladex.sdk.android.selfielib;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import br.com.evladex.sdk.android.selfielib.activities.SelfieActivity;
import br.com.evladex.sdk.android.selfielib.models.Erro;

import java.io.File;

public class SelfieStarter {
	/**
	 * Camera Activity
	 */
	public final AppCompatActivity activity;
	/**
	 * Callback to link camera session with host
	 */
	public final SelfieHost host;
	/**
	 * SDK session settings
	 */
	public final SelfieSession settings;
	/**
	 * Instance of the process controller
	 */
	public StatusListener2 process;
	/**
	 * Result from the process
	 */
	public Result<SelfieSession, Erro> result = new Result<SelfieSession, Erro>();
    /**
     * SDK Texts
     */
    public SelfieTexts callback;

	public SelfieStarter(AppCompatActivity activity, SelfieSession settingsIn, SelfieHost hostIn, SelfieTexts callbackIn) {
		this.activity = activity;
		settings = settingsIn;
		host = hostIn;
        callback = callbackIn;

		// Checks run before the constructor returns, so the fields above must already be set.
		runChecks();
	}

	/**
	 * Make initial device checks before start process
	 * This checks will respect settings sent from host app
	 */
	public void runChecks() {
		boolean passOk = true;
		// Check API KEY
		if (settings.key == null || settings.key.equals("")) {
			passOk = false;
			// host is cast to SelfieActivity, so any other SelfieHost implementation throws
			// ClassCastException here.
			Erro erro = ((SelfieActivity) host).toError(SelfieErrorCode.ERRO_VALIDAR_CHAVE.toMessage());
			result.ok = false;
			result.error = erro;
		}
		// Check emulador
		if (passOk && settings.emulatorCheck) {
			// A single match among these build fields flags the device. Each test is a plain
			// prefix or substring check, some on lowercased values.
			if ((Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.FINGERPRINT.contains("robolectric")
				|| Build.HARDWARE.contains("goldfish")
				|| Build.HARDWARE.contains("ranchu")
				|| Build.HARDWARE.contains("vbox86")
				|| (Build.HARDWARE.toLowerCase().indexOf("nox") >= 0)
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| (Build.MODEL.toLowerCase().indexOf("droid4x") >= 0)
				|| Build.MANUFACTURER.contains("Genymotion")
				|| Build.PRODUCT.contains("sdk_google")
				|| Build.PRODUCT.contains("google_sdk")
				|| Build.PRODUCT.contains("sdk")
				|| Build.PRODUCT.contains("sdk_x86")
				|| Build.PRODUCT.contains("sdk_gphone64_arm64")
				|| Build.PRODUCT.contains("vbox86p")
				|| Build.PRODUCT.contains("emulator")
				|| Build.PRODUCT.contains("simulator")
				|| (Build.PRODUCT.toLowerCase().indexOf("nox") >= 0)
				|| (Build.BOARD.toLowerCase().indexOf("nox") >= 0)) {
				//Emulated
				passOk = false;
				Erro erro = ((SelfieActivity) host).toError(SelfieErrorCode.ERRO_DEVICE_EMULATED.toMessage());
				result.ok = false;
				result.error = erro;
			}
		}
		// Check root
		if (passOk && (settings.rootCheck || settings.rootCheckExtra)) {
			boolean isRootBuild = false;
			String testKeys = Build.TAGS;
			if (testKeys != null && testKeys.contains(ConfigKey.pathsRoot1.decode())) {
				isRootBuild = true;
			}
			else {
				// Each decoded path is tested for existence, and the first one found ends the
				// search. RootChecker is consulted only when none exist.
				String[] paths = ConfigKey.pathsRoot2.decodeList();
				for (String path : paths) {
					if (new File(path).exists()) {
						isRootBuild = true;
						break;
					}
				}
				if (!isRootBuild) {
					if (RootChecker.isRooted()) {
						isRootBuild = true;
					}
				}
			}
			if (isRootBuild) {
				passOk = false;
				Erro erro = ((SelfieActivity) host).toError(SelfieErrorCode.ERRO_DEVICE_ROOTED.toMessage());
				result.ok = false;
				result.error = erro;
			}
		}
		// Check Accelerometer
		if(passOk){
			final SensorManager sensorManager = (SensorManager)activity.getSystemService(activity.SENSOR_SERVICE);
			// This local result shadows the field, which is why the lines below use this.result.
			final boolean result = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
			if(!result){
				passOk = false;
				Erro erro = ((SelfieActivity) host).toError(SelfieErrorCode.ERRO_ACCELEROMETER.toMessage());
				this.result.ok = false;
				this.result.error = erro;
			}
		}
		// Start activity
		if (passOk) {
			// The third constructor argument is passed as null for both flow types.
			process = settings.legacyFlow ? new SelfiePresenter(activity, settings, null, host, callback) : new SelfieFlowController(activity, settings, null, host, callback);
		}
		else {
			((SelfieActivity) host).onResult(result);
		}
	}
}
