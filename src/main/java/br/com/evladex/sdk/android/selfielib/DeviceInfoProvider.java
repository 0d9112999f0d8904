/*
 * Collects device facts from Android system services into a DeviceInfo: a
 * manufacturer/product/model label, the number of camera ids, whether developer options are
 * enabled, and whether the active network uses VPN transport. getDeviceInfo calls the two helpers,
 * so each call queries the services afresh.
 */
package br.com.evladex.sdk.android.selfielib;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;

public class DeviceInfoProvider {
    public final Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context;
    }

    public DeviceInfo getDeviceInfo() {
        // The label joins the build fields as "MANUFACTURER PRODUCT (MODEL)", for example
        // manufacturer M, product p and model X give "M p (X)".
        return new DeviceInfo(
                android.os.Build.MANUFACTURER + " "
                        + android.os.Build.PRODUCT + " ("
                        + android.os.Build.MODEL + ")",
                getCameraCount(),
                Settings.Secure.getInt(context.getContentResolver(),
                                       Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                                       0) > 0,
                isVpnActive()
        );
    }

    /**
     * Detects if a VPN connection is currently active on the device,
     * checking the active network for the TRANSPORT_VPN transport type.
     */
    public boolean isVpnActive() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
        // No capabilities, as when there is no active network, is reported as no VPN.
        if (caps == null) return false;
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public int getCameraCount() {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            return manager.getCameraIdList().length;
        } catch (CameraAccessException e) {
            return 0;
        }
    }
}
