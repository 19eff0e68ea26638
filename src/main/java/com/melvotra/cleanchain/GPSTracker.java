/*
 * Returns a best-effort device location. It asks the system LocationManager for the last known
 * fix, trying GPS first and then the network provider, and registers this object for updates on
 * each provider it queries. The result is cached in the location field, so once a fix is found,
 * later getLocation calls return it without querying again. The context passed to the constructor
 * supplies both the system service and the permission checks.
 */
package com.melvotra.cleanchain;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

public class GPSTracker extends Service implements LocationListener {

    /**
     * Supplied by the caller; used instead of the Service's own context for getSystemService and
     * the permission checks.
     */
    private final Context context;
    // flag for GPS status
    boolean isGPSEnabled = false;
    // flag for network status
    boolean isNetworkEnabled = false;
    // flag for location availability
    boolean canGetLocation = false;

    Location location = null; // location
    protected LocationManager locationManager;
    public GPSTracker(Context mContext) {
        context = mContext;
    }
    @Override
    public void onLocationChanged(Location location) {
        // a fix has come: the provider is warm and getLastKnownLocation has it, so the updates can stop
        locationManager.removeUpdates(this);
    }
    @Override
    public void onProviderDisabled(String provider) {}
    @Override
    public void onProviderEnabled(String provider) {}
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
    /**
     * Returns null when no location permission is granted, when both providers are off, when
     * neither has a last known fix, or when anything throws. The catch swallows every exception
     * and returns whatever location holds at that point, so callers need a null check.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            // get GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // get network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // only when a location permission is granted
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ) {
                // First get location from GPS Provider
                if (isGPSEnabled) {
                    if (location == null) {
                        // Asks for updates no more often than every 10000 ms (10 seconds) and 10
                        // metres of movement; onLocationChanged removes them again on the first
                        // delivery.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }
                // Fall back to the Network Provider
                if (location == null &&  isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }
        } catch (Exception e) {
        }
        return location;
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
