package com.brivarel.util.gps;

/**
 * Gets what GPSManager reads from the location service.
 */
public interface GPSReadListener {

    /** The GPS provider's state: LocationProvider.OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE or AVAILABLE. */
    void GPSDevicesState(int state);

    /**
     * Values as Location gives them: degrees for latitude and longitude, meters for altitude.
     */
    void ReadPosition(double lat, double lng, double alt);

    /**
     * Called from GPSManager.exit().
     */
    void closeDevices();
}
