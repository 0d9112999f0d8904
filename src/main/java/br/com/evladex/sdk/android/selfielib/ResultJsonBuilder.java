package br.com.evladex.sdk.android.selfielib;

import org.json.JSONObject;

public class ResultJsonBuilder {
    public DeviceInfo state;

    public ResultJsonBuilder(DeviceInfo state) {
        this.state = state;
    }

    public static final String keyDeviceModel = StringDecoder.decode("");
    public static final String keyOsVersion = StringDecoder.decode("");
    public static final String keyCameraCount = StringDecoder.decode("");
    public static final String keyDeveloperMode = StringDecoder.decode("");
    public static final String keyVpnActive = StringDecoder.decode("");
    public static final String keyAppInfo = StringDecoder.decode("");
    public static final String keyPackageName = StringDecoder.decode("");
    public static final String keyVersionName = StringDecoder.decode("");
    public static final String keyVersionCode = StringDecoder.decode("");
    public static final String keyLocation = StringDecoder.decode("");
    public static final String keyLatitude = StringDecoder.decode("");
    public static final String keyLongitude = StringDecoder.decode("");
    public static final String keyRooted = StringDecoder.decode("");
    public static final String keyEmulator = StringDecoder.decode("");

    public String toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put(keyDeviceModel, this.state.deviceModel);
            json.put(keyOsVersion, this.state.osVersion);
            json.put(keyCameraCount, this.state.cameraCount);
            json.put(keyDeveloperMode, this.state.developerMode);
            json.put(keyVpnActive, this.state.vpnActive);
            if (this.state.appInfo != null) {
                JSONObject appInfoJson = new JSONObject();
                appInfoJson.put(keyPackageName, this.state.appInfo.packageName);
                appInfoJson.put(keyVersionName, this.state.appInfo.versionName);
                appInfoJson.put(keyVersionCode, this.state.appInfo.versionCode);
                json.put(keyAppInfo, appInfoJson);
            }
            if (this.state.location != null) {
                JSONObject locationJson = new JSONObject();
                locationJson.put(keyLatitude, this.state.location.latitude);
                locationJson.put(keyLongitude, this.state.location.longitude);
                json.put(keyLocation, locationJson);
            }
            json.put(keyRooted, this.state.rooted);
            json.put(keyEmulator, this.state.emulator);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
