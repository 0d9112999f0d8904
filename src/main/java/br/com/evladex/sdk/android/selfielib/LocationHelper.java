/*
 * Starts GPS location updates into a LocationSampler only when three conditions hold: the app
 * manifest requests both coarse and fine location, fine location is granted at run time, and the
 * GPS provider is enabled. The sampler first gets the last known fix and then continuous updates.
 * On Android R (API 30) and up it also gets one fresh current-location result.
 */
package br.com.evladex.sdk.android.selfielib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationHelper {
    public LocationManager locationManager;
    public final Activity activity;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(LocationSampler sampler) {
        // The manager is fetched again on each start, replacing the one from the constructor.
        this.locationManager = (LocationManager) activity.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);

        if (hasLocationPermission() && this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Zero minimum time and distance ask for every update the provider sends.
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, sampler);
            // getLastKnownLocation may return null, and that null is passed to the sampler as is.
            sampler.onLocationChanged(this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // With no cancellation signal this one-shot request cannot be cancelled. Its
                // result arrives on the activity's main executor.
                this.locationManager.getCurrentLocation(LocationManager.GPS_PROVIDER, null,
                        activity.getMainExecutor(), sampler::onLocationChanged);
            }
        }
    }

    public boolean hasLocationPermission() {
        PackageManager pm = activity.getPackageManager();
        boolean permissionDeclared = false;
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> requestedPerms = new ArrayList<>(Arrays.asList(info.requestedPermissions));
            // Both permissions must be requested in the manifest. If the package lookup fails, the
            // flag stays false.
            if (requestedPerms.contains(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    requestedPerms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionDeclared = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Expected, leaving "permission declared" flag false.
        }
        if (!permissionDeclared) {
            return false;
        }
        try {
            // Only fine location is checked at run time, and any exception from the check counts
            // as not granted.
            int result = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            // Se a permissão de localização fina não concedida, não usa.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
