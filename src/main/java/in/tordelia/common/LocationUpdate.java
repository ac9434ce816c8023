package in.tordelia.common;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationUpdate
{

	private static class ChaseLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location loc)
		{
			updateLocation(loc, mActivity);
		}

		
		@Override
		public void onProviderDisabled(String provider)
		{			
		}

		@Override
		public void onProviderEnabled(String provider)
		{

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	}
	
	private static LocationManager mLocationManager = null;
	private static ChaseLocationListener mLocationListener=null;
	private static Activity mActivity=null;
	private static final int TWO_MINUTES = 1000*60*2;
	
	public static void start(Activity activity)
	{
		mActivity = activity;
		
		mLocationManager = (LocationManager) mActivity
				.getSystemService(Context.LOCATION_SERVICE);

		if (mLocationListener != null)
		   mLocationManager.removeUpdates(mLocationListener);
		
		mLocationListener = new ChaseLocationListener();
		
		boolean isGPSEnabled = mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		
		if(isGPSEnabled){
			Location loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(loc != null)
			{
				updateLocation(loc, mActivity);
			}
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,0.f, mLocationListener);
		}
		if (isNetworkEnabled)
		{
			Location loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(loc != null)
			{
				updateLocation(loc, mActivity);
			}
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.f, mLocationListener);
		}
	
	}
	
	public static void stop(Activity mActivity){
		if (mLocationListener != null) mLocationManager.removeUpdates(mLocationListener);
		mLocationManager=null;
		mLocationListener=null;
	}
	
	public static synchronized void updateLocation(Location loc, Activity mActivity)
	{
		PreferenceAdapter.setLatitude(mActivity, loc.getLatitude());
		PreferenceAdapter.setLongitude(mActivity, loc.getLongitude());
	}
	
	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix.
	 * 
	 * @param location The new Location that you want to evaluate
	 * @param currentBestLocation The current Location fix, to which you want to
	 *            compare the new one
	 * @return result
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation)
	{
		boolean result = false;
		if (currentBestLocation == null)
		{
			// A new location is always better than no location
			result = true;
		} else
		{
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location,
			// use the new location
			// because the user has likely moved
			if (isSignificantlyNewer)
			{
				result = true;
				// If the new location is more than two minutes older, it must
				// be worse
			} else if (isSignificantlyOlder)
			{
				result = false;
			} else
			{
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(	location.getProvider(),	currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate)
				{
					result = true;
				} else if (isNewer && !isLessAccurate)
				{
					result = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
				{
					result = true;
				}
			}
		}
		return result;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2)
	{
		if (provider1 == null)
		{
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

}
