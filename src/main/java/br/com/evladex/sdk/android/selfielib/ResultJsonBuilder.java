/*
 * Serializes a DeviceInfo into a JSON string: device model, OS version, camera count, developer
 * mode and VPN flags plus the rooted and emulator flags at top level, with nested objects for app
 * info and location only when those are present. Key names are static constants produced by
 * Base64Decoder once at class initialization and shared by every toJson call.
 */
package br.com.evladex.sdk.android.selfielib;

import org.json.JSONObject;

public class ResultJsonBuilder {
    public DeviceInfo state;

    public ResultJsonBuilder(DeviceInfo state) {
        this.state = state;
    }

    public static final String keyDeviceModel = Base64Decoder.decode("");
    public static final String keyOsVersion = Base64Decoder.decode("");
    public static final String keyCameraCount = Base64Decoder.decode("");
    public static final String keyDeveloperMode = Base64Decoder.decode("");
    public static final String keyVpnActive = Base64Decoder.decode("");
    public static final String keyAppInfo = Base64Decoder.decode("");
    public static final String keyPackageName = Base64Decoder.decode("");
    public static final String keyVersionName = Base64Decoder.decode("");
    public static final String keyVersionCode = Base64Decoder.decode("");
    public static final String keyLocation = Base64Decoder.decode("");
    public static final String keyLatitude = Base64Decoder.decode("");
    public static final String keyLongitude = Base64Decoder.decode("");
    public static final String keyRooted = Base64Decoder.decode("");
    public static final String keyEmulator = Base64Decoder.decode("");

    public String toJson() {
        JSONObject json = new JSONObject();

        // An exception from any put ends filling at that point but keeps the entries already
        // added, so a partial JSON string is still returned rather than an error.
        try {
            json.put(keyDeviceModel, this.state.deviceModel);
            json.put(keyOsVersion, this.state.osVersion);
            json.put(keyCameraCount, this.state.cameraCount);
            json.put(keyDeveloperMode, this.state.developerMode);
            json.put(keyVpnActive, this.state.vpnActive);
            // When appInfo is null its key is left out entirely instead of being written as null.
            if (this.state.appInfo != null) {
                JSONObject appInfoJson = new JSONObject();
                appInfoJson.put(keyPackageName, this.state.appInfo.packageName);
                appInfoJson.put(keyVersionName, this.state.appInfo.versionName);
                appInfoJson.put(keyVersionCode, this.state.appInfo.versionCode);
                json.put(keyAppInfo, appInfoJson);
            }
            // Likewise, a null location omits the location key.
            if (this.state.location != null) {
                JSONObject locationJson = new JSONObject();
                // The nested location entries take their values from the location's score and
                // threshold fields.
                locationJson.put(keyLatitude, this.state.location.score);
                locationJson.put(keyLongitude, this.state.location.threshold);
                json.put(keyLocation, locationJson);
            }
            json.put(keyRooted, this.state.rooted);
            json.put(keyEmulator, this.state.emulator);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Also reached after a caught exception, returning whatever was put before it.
        return json.toString();
    }
}
