/*
 * Obtains a location once, at construction, by querying whichever of the GPS and network providers
 * are enabled. The result is cached in lastLocation and in separate latitude and longitude fields.
 * getLatitude and getLongitude refresh those fields from lastLocation when it is set and otherwise
 * return the stored values, which start at 0.0. canGetLocation reports whether any provider was
 * enabled, not whether a fix was found, and onBind returns null, so binding yields no interface.
 */
package com.lorbevik.mytag;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Reads last known locations from the GPS and network providers. It registers itself for updates
 * until the first one arrives, and onLocationChanged does not store it.
 */
public class LocationChecker extends Service implements LocationListener {

    private final Context context;


    /**
     * getLocation sets these; locationAvailable becomes true when either provider is enabled, and
     * nothing in this class resets it to false.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean locationAvailable =false;

    Location lastLocation;
    double latitude;
    double longitude;

    protected LocationManager locationManager;

    /**
     * Runs getLocation at once, so location permission must already be granted; otherwise the
     * exception is printed and the fields keep their defaults.
     */
    public LocationChecker(Context context) {
        this.context = context;
        getLocation();
    }

    public Location getLocation() {
        try {
            locationManager = (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);

            // getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gpsEnabled && !networkEnabled) {
                // no network provider is enabled

            } else {

                locationAvailable = true;

                // First get location from GPS if no location is known yet
                if (gpsEnabled && lastLocation == null) {


                    // Asks for updates at most every 60000 ms or 10 m of movement;
                    // onLocationChanged stops them when the first update arrives.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            60000,
                            10, this);
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }

                // then from the Network Provider
                if (networkEnabled) {


                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            10, this);
                    if (locationManager != null) {
                        // When both providers are enabled, the network result replaces the GPS
                        // one. If the network has no last-known fix, lastLocation becomes null but
                        // latitude and longitude keep the GPS values. For example, a GPS fix at
                        // 59.9, 10.7 still comes back from the getters.
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }




            }

        } catch (Exception e) {
            // Any failure, such as a missing permission, is printed, and the method returns
            // whatever lastLocation held before.
            e.printStackTrace();
        }

        return lastLocation;
    }


    /**
     * Returns 0.0 when no fix has ever been read.
     */
    public double getLatitude(){
        if(lastLocation != null){
            latitude = lastLocation.getLatitude();
        }

        // return latitude
        return latitude;
    }

    public double getLongitude(){
        if(lastLocation != null){
            longitude = lastLocation.getLongitude();
        }

        // return longitude
        return longitude;
    }

    public boolean canGetLocation() {
        return this.locationAvailable;
    }


    @Override
    public void onLocationChanged(Location location) {
        // Stops updates from every provider after the first one arrives; the reported location
        // itself is not kept.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
