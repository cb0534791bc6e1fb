/*
 * Gets one location fix for a caller by listening at once on every enabled provider among GPS,
 * network and passive, and reports the first fix that arrives through LocationResult. The first
 * listener to fire cancels the timeout and unregisters all three listeners. If no listener fires
 * within 20 seconds, GetLastLocation unregisters them and reports the newest last-known location
 * instead. getLocation, the listeners and the timer task share the manager, callback, timer and
 * provider flags as instance fields, so each instance serves one request at a time.
 */
package com.garvarel.orchestra.extension.util.face.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationProvider {

	public interface LocationResult {
		public void gotLocation(Location location);
	}
	
	Timer timeoutTimer;
	LocationManager locationManager;
	LocationResult resultCallback;
	
	/**
	 * Set by getLocation and read again by GetLastLocation to decide which providers to ask for a
	 * last-known location.
	 */
	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	boolean passiveEnabled = false;
	
	//gps 이벤트 발생 시
	LocationListener gpsListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onLocationChanged(Location location) {
			timeoutTimer.cancel();
			resultCallback.gotLocation(location);
			
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(networkListener);
			locationManager.removeUpdates(passiveListener);
		}
	};
	
	//network 이벤트 발생 시
	LocationListener networkListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			System.out.println("onStatusChanged " + provider);
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			System.out.println("onProviderEnabled " + provider);
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			System.out.println("onProviderDisabled " + provider);
		}
		
		@Override
		public void onLocationChanged(Location location) {
			timeoutTimer.cancel();
			resultCallback.gotLocation(location);
			
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(passiveListener);
		}
	};

	//passive 이벤트 발생 시
	LocationListener passiveListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onLocationChanged(Location location) {
			timeoutTimer.cancel();
			resultCallback.gotLocation(location);
			
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(networkListener);
		}
	};
	
	
	/**
	 * Returns false when no provider is enabled, and result is then never called; otherwise it
	 * returns true and the report comes later, from a listener or from the timeout.
	 */
	public boolean getLocation(Context context, LocationResult result)
	{
		this.resultCallback = result;
		// a request that is still waiting gives way to this one
		if(timeoutTimer != null) timeoutTimer.cancel();
		
		if(locationManager == null) locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		// An exception from isProviderEnabled leaves the flag at its value from the previous
		// request, which is false on the first request.
		try {		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {}
		try {		networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {}
		try {		passiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		} catch (Exception ex) {}
		
		if(!gpsEnabled && !networkEnabled && !passiveEnabled) return false;
		
		if(gpsEnabled){
			// Zero minimum time and distance ask for updates as often as possible. Listeners are
			// called on the calling thread's Looper, so that thread needs one.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
			try{	Thread.sleep(200);	}catch(InterruptedException e){/* Nothing */}
		}
		if(networkEnabled){
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
			try{	Thread.sleep(200);	}catch(InterruptedException e){/* Nothing */}
		}
		if(passiveEnabled){
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, passiveListener);
		}
		
		timeoutTimer = new Timer();
		// The task runs on the Timer's own thread, so a result after a timeout reaches the
		// callback there, not on the listener thread.
		timeoutTimer.schedule(new GetLastLocation(), 20000);
		
		return true;
	}
	
	class GetLastLocation extends TimerTask {
		@Override
		public void run()
		{
			List<Location> lastKnownLocationList = new ArrayList<Location>();
			
			// Starts as a placeholder with time 0, which any available fix with a later time
			// replaces; if no fix is available, the callback receives this placeholder.
			Location resultLocation = new Location("dummyprovider");
			resultLocation.setTime(0);
			
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(networkListener);
			locationManager.removeUpdates(passiveListener);
			
			Location newGpsLocation = null;
			Location newNetWokLocation = null;
			Location newPassiveLocation = null;
			
			if(gpsEnabled) newGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(networkEnabled) newNetWokLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(passiveEnabled) newPassiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			
			lastKnownLocationList.add(newGpsLocation);
			lastKnownLocationList.add(newNetWokLocation);
			lastKnownLocationList.add(newPassiveLocation);
			
			// Keeps the location with the greatest time and skips nulls from disabled or empty
			// providers. With GPS at 1000 and network at 1500 the network fix wins; on a tie, the
			// earlier entry in GPS, network, passive order stays.
			for(Location loc: lastKnownLocationList)
			{
				if(loc != null && resultLocation.getTime() < loc.getTime())
				{
					resultLocation = loc;
				}
			}
			resultCallback.gotLocation(resultLocation);
		}
	}
}
