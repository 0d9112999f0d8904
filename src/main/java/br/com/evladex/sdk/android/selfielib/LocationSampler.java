/*
 * Turns location updates into CaptureMetrics holding latitude, longitude and whether the fix is
 * mocked, and passes them to callback; every other listener event, including batched updates, is
 * ignored.
 */
package br.com.evladex.sdk.android.selfielib;

import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.List;

public class LocationSampler implements LocationListener {
    public ResultCallback2<CaptureMetrics> callback;

    public LocationSampler(ResultCallback2<CaptureMetrics> callback) {
        this.callback = callback;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onFlushComplete(int requestCode) {
    }

    @Override
    public void onLocationChanged(@NonNull List<Location> locations) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (location == null) return;
        CaptureMetrics result;
        // Location.isMock exists from API 31 (S); older versions read the same flag through
        // isFromMockProvider.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            result = new CaptureMetrics(
              location.getLatitude(),
              location.getLongitude(),
              location.isMock()
            );
        } else {
            result = new CaptureMetrics(
              location.getLatitude(),
              location.getLongitude(),
              location.isFromMockProvider()
            );
        }
        // With no callback set, the metrics are built and then dropped.
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }
}
