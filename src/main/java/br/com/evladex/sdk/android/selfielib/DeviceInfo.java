package br.com.evladex.sdk.android.selfielib;

import android.content.pm.PackageInfo;

import org.json.JSONArray;

/**
 * Device and capture details sent with the selfies; ResultJsonBuilder writes them as JSON.
 */
public class DeviceInfo {
    public String deviceModel;
    public String osVersion;
    public int cameraCount;
    public boolean developerMode;
    public boolean vpnActive;
    public PackageInfo appInfo;
    public CaptureMetrics location;
    public boolean rooted;
    public boolean emulator;
    public JSONArray events;
    public String cameraFacing;
    public JSONArray sensorItems;
    public KeyValuePair sessionTag;

    public DeviceInfo(String deviceModel, int cameraCount, boolean developerMode, boolean vpnActive) {
        this.deviceModel = deviceModel;
        this.cameraCount = cameraCount;
        this.developerMode = developerMode;
        this.vpnActive = vpnActive;
    }
}
