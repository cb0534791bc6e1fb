/*
 * Gives the page the device position and location-settings checks. getCurrentLocation refreshes
 * provider status. When both providers are off, it asks the user to open location settings.
 * Otherwise it registers this object for updates and answers at once from a last known fix if one
 * exists. If there is no fix, the answer waits for onLocationChanged. locationRequested marks a
 * pending request, and answer clears it, removes the updates and calls back, so one request yields
 * one successful callback. locationManager is fetched lazily by updateProviderStatus, which every
 * bridge call runs first.
 */
package com.garvarel.orchestra.extension.util.face;

import android.app.AlertDialog;
import android.logging.Logger;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.garvarel.orchestra.core.extension.OrchestraXItem;
import com.garvarel.orchestra.core.extension.OrchestraXManager;

public class OFGPS extends OrchestraXItem implements LocationListener {
    private LocationManager locationManager;

    /**
     * These flags are refreshed by updateProviderStatus on each bridge call, not kept in sync by
     * the listener callbacks.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Set while a request waits for a fix and cleared by answer, so updates arriving after an
     * answer do nothing.
     */
    boolean locationRequested = false;

    Location lastLocation;

    // *********************************************
    // Location Listener
    // *********************************************
    /**
     * The first fix answers a request that found no last known location; then the updates stop.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Updates that arrive with no pending request are ignored.
        if (!locationRequested) {
            return;
        }
        JsonObject json = new JsonObject();
        json.add("latitude", new JsonPrimitive(location.getLatitude()));
        json.add("longitude", new JsonPrimitive(location.getLongitude()));
        answer(json);
    }

    /**
     * Answers the page once and stops the updates.
     */
    private void answer(JsonObject json) {
        locationRequested = false;
        // One removeUpdates call covers both providers, since this object is the listener for each
        // registration.
        locationManager.removeUpdates(this);
        OrchestraXManager.callbackToJavascript(this, true, json);
    }

    /**
     * Provider changes aren't tracked here; status is reread when the page next calls.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    // *********************************************
    // Private method
    // *********************************************
    private void updateProviderStatus()
    {
        // Gets the system service once and reuses it afterwards.
        if( locationManager == null ) {
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        }
        gpsEnabled     = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        networkEnabled = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
    }

    // *********************************************
    // Bridge
    // *********************************************
    public boolean checkGPSEnabled(final Object params)
    {
        updateProviderStatus();

        // True when either provider is on, so network location alone counts as enabled.
        return gpsEnabled || networkEnabled;
    }


    public void getCurrentLocation(final Object params)
    {
        // Filled only from a last known location. Fixes that arrive later are reported with a
        // fresh object in onLocationChanged.
        JsonObject json = new JsonObject();

        updateProviderStatus();

        if( !gpsEnabled && !networkEnabled ) {
            // With both providers off, nothing is registered. The dialog can't be dismissed
            // without a choice, and each button answers the page with false and a reason.
            AlertDialog alertbox = new AlertDialog.Builder(context)
                    .setMessage("위치정보가 요청되었습니다. GPS 설정 화면으로 이동하시겠습니까?")
                    .setCancelable(false)
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settingsIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                            context.startActivity(settingsIntent);
                            // The failure callback is sent right after the settings screen opens,
                            // so the page must ask again once the user returns.
                            OrchestraXManager.callbackToJavascript(OFGPS.this, false, "moved to settings");
                        }
                    })
                    .setNegativeButton("아니오",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            OrchestraXManager.callbackToJavascript(OFGPS.this, false, "cancelled");
                            return;
                        }
                    }).create();
            alertbox.show();
        } else {
            locationRequested = true;
            // each request looks its location up anew
            lastLocation = null;
            if( networkEnabled ) {
                // Updates are requested at most every 60000 ms or 10 m of movement. The
                // registration stays until answer removes it.
                locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 60000, 10, this );
                Logger.debug("Network", "Network");
                if (locationManager != null) {
                    lastLocation = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        json.add("latitude", new JsonPrimitive(lastLocation.getLatitude()));
                        json.add("longitude", new JsonPrimitive(lastLocation.getLongitude()));
                    }
                }
            }
            // GPS is tried only when the network gave no last known location. With both providers
            // on and a cached network fix, GPS is never registered.
            if( gpsEnabled ) {
                if( lastLocation == null ) {
                    locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 60000, 10, this );
                    Logger.debug("GPS Enabled", "GPS Enabled");
                    if( locationManager == null ) {
                    } else {
                        lastLocation = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
                        if( lastLocation == null ) {
                        } else {
                            json.add("latitude", new JsonPrimitive(lastLocation.getLatitude()));
                            json.add("longitude", new JsonPrimitive(lastLocation.getLongitude()));
                        }
                    }
                }
            }
            // with a last known location the answer goes now and the updates stop; else the first fix answers
            if( lastLocation != null ) {
                // With a cached fix, the page is answered at once, and answer removes the updates
                // registered above.
                answer(json);
            }
        }
    }

    /**
     * Opens location settings and returns true right away, without waiting for the user or
     * reporting the new state.
     */
    public boolean goToGPSSettings( final Object params ) {
        Intent settingsIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        context.startActivity(settingsIntent);

        return true;

    }


}
