/*
 * Finds the device's location once per request through a singleton and reports the result to a
 * listener supplied by the caller. findLocation waits one second, then asks the fused client for
 * the last known location. If that location is null or the call fails, it falls back to live
 * updates from GPS, or else from the network provider, guarded by a five-second timeout. All
 * callbacks and delayed tasks run on the main looper, and clear cancels the delayed steps and the
 * live updates so that a finished request stops producing callbacks.
 */
package io.lanvivan.rtaqi;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import io.lanvivan.LanvivanUtils;
import io.lanvivan.api.Logger;

public class Locations {

    private OnFoundMyLocation listener;
    private static Locations instance;
    private boolean mInProgress;
    private LocationManager locationManager;
    /**
     * Timeout in milliseconds for the live-update fallback.
     */
    private long MAX_WAIT = 5 * 1000;
    private Handler handler = null;
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.x("onLocationChanged");
            onSuccess(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Logger.x("onStatusChanged: " + s);
        }

        @Override
        public void onProviderEnabled(String s) {
            Logger.x("onProviderEnabled: " + s);
        }

        @Override
        public void onProviderDisabled(String s) {
            Logger.x("onProviderDisabled: " + s);
            // A provider turning off during a lookup ends that lookup as a failure.
            onFail();
        }
    };
    public interface OnFoundMyLocation {
        void onSuccessFoundMyLocation(Location location);
        void onFailFoundMyLocation();
    }

    private LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    /**
     * Created on first use; the constructor needs App.get() to be set already.
     */
    public static Locations getInstance() {
        if (instance == null) {
            instance = new Locations();
        }
        return instance;
    }

    private Locations() {
        handler = new Handler(App.get().getMainLooper());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(App.get());
    }

    public static boolean hasPermission(Context context) {
        boolean hasPermission = LanvivanUtils.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (!hasPermission) {
            // The context must be an Activity when permission is missing. The request is only
            // started here, so the method still returns false and the caller has to retry after
            // the user answers.
            ActivityCompat.requestPermissions(((Activity) context), new String[] {
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            }, 0);
        }
        return hasPermission;
    }

    public void findLocation(OnFoundMyLocation listener) {
        // A second request made while one is running fails the running request's listener and
        // clears it; the new listener is neither stored nor called.
        if (mInProgress) {
            onFail();
            return;
        }
        mInProgress = true;
        this.listener = listener;
        handler.postDelayed(() -> findToUseLocationManager(), 1000);

    }

    /**
     * Success notifies before clearing, so a new request started from the success callback would
     * be refused. Failure clears first, so a request started from the failure callback goes ahead.
     */
    private void onSuccess(Location location) {
        if (listener == null) return;
        listener.onSuccessFoundMyLocation(location);
        clear();
    }

    private void onFail() {
        if (listener == null) return;
        clear();
        listener.onFailFoundMyLocation();
    }

    /**
     * Cancels the pending lookup, the timeout and live updates. The listener stays set.
     */
    public void clear() {
        mInProgress = false;
        // Passing null removes every pending callback, both the delayed start and the timeout.
        handler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private FusedLocationProviderClient mFusedLocationClient;

    private void findToUseLocationManager() {
        if (mFusedLocationClient == null) {
            Logger.x("mFusedLocationClient == null");
            lastChance();
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        Logger.x("getLastLocation()-onSuccess()");
                        if (location == null) {
                            lastChance();
                        } else {
                            Locations.this.onSuccess(location);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.x("getLastLocation()-onFailure()");
                        lastChance();
                    }
                });
    }

    private void lastChance() {
        if (getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Updates are requested at least one second and ten meters apart; the first one
            // reported ends the lookup.
            getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, locationListener);
        } else if (getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, locationListener);
        } else {
            onFail();
            return;
        }
        // The timeout starts only once live updates have been requested.
        handler.postDelayed(fail, MAX_WAIT);
    }

    /**
     * Timeout task that ends the live-update fallback as a failure if no location arrived within
     * MAX_WAIT.
     */
    Runnable fail = new Runnable() {
        @Override
        public void run() {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
            onFail();
        }
    };
}
