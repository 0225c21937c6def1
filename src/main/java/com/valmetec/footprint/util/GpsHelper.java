package com.valmetec.footprint.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Listens to every enabled location provider and keeps the newest fix.
 */
public class GpsHelper {

    private static final long MIN_TIME_MS = 10000;

    private static final GpsHelper INSTANCE = new GpsHelper();

    private volatile Location location;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location l) {
            location = l;
        }

        // The three below are abstract before API 29, so they must stay for older devices.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static GpsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing without ACCESS_FINE_LOCATION. Otherwise registers for updates on each enabled
     * provider and takes the newest last known location as a first fix.
     */
    public void registerLocationListener() {
        Context context = UIUtil.getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, MIN_TIME_MS, 0, listener, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
    }

    /**
     * The newest fix, or null if none has arrived.
     */
    public Location getLocation() {
        return location;
    }
}
