package com.brivarel.util.gps;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

/**
 * Reads the GPS position through the LocationManager and reports each one to its listener.
 */
public class GPSManager implements LocationListener {

    /**
     * One shared instance. getInstance is synchronized so two threads can't each create one.
     */
    private static GPSManager mInstance;

    private LocationManager mLocationManager;
    private GPSReadListener mListener;
    private Location mLocation;
    /**
     * One minute between readings unless setReadTime changes it.
     */
    private long mReadTime = 60000;
    private boolean mStarted;

    private GPSManager() {
    }

    public static synchronized GPSManager getInstance() {
        if (mInstance == null) {
            mInstance = new GPSManager();
        }
        return mInstance;
    }

    /** The least time between two readings, in milliseconds. */
    public void setReadTime(int ms) {
        // Only takes effect at the next initLocationManager, which passes it to
        // requestLocationUpdates.
        mReadTime = ms;
    }

    public void setGPSReadListener(GPSReadListener listener) {
        mListener = listener;
    }

    public void start() {
        mStarted = true;
    }

    /** True while no position has been read. */
    public boolean isNull() {
        return mLocation == null;
    }

    /**
     * Asks the location manager for GPS updates on the handler's thread, and reports the last known
     * position at once. A null manager (GPS switched off) is ignored.
     */
    public void initLocationManager(LocationManager lm, Handler handler) {
        // Does nothing before start(). exit() clears the flag, so start() is needed again after
        // exit.
        if (lm == null || !mStarted) {
            return;
        }
        // Unregisters from the previous manager so this listener isn't registered twice.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        mLocationManager = lm;
        // Minimum distance 0, so readings come by time alone. Callbacks run on the handler's
        // looper, and the handler must not be null.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, mReadTime, 0, this, handler.getLooper());
        Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            // The last known fix, which may be old, is reported at once rather than waiting for
            // the first update.
            onLocationChanged(last);
        }
    }

    /** Reports the newest known position again. */
    public void updateLocation() {
        if (mLocationManager != null) {
            Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                // With no last fix, the previous position is kept and reported again.
                mLocation = last;
            }
        }
        report();
    }

    public void exit() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
            mLocationManager = null;
        }
        mStarted = false;
        // After exit, isNull() is true again. closeDevices is called even if no manager was ever
        // set.
        mLocation = null;
        if (mListener != null) {
            mListener.closeDevices();
        }
    }

    private void report() {
        if (mListener != null && mLocation != null) {
            mListener.ReadPosition(mLocation.getLatitude(), mLocation.getLongitude(), mLocation.getAltitude());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        report();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (mListener != null) {
            mListener.GPSDevicesState(status);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Provider on and off become statuses, so the listener handles one kind of state.
        onStatusChanged(provider, LocationProvider.AVAILABLE, null);
    }

    @Override
    public void onProviderDisabled(String provider) {
        onStatusChanged(provider, LocationProvider.OUT_OF_SERVICE, null);
    }
}
