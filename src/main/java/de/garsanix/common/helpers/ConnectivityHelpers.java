/*
 * Answers three network questions from the system connectivity service: whether the active network
 * is connected, whether the Wi-Fi network is connected, and whether the active network is roaming.
 * Each public method fetches the service afresh, so no state is kept between calls.
 */
package de.garsanix.common.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelpers {
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = getConnectivityManager(context);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// No active network gives a null NetworkInfo, which yields false instead of throwing.
		return networkInfo != null && networkInfo.isConnected();
	}
	
	public static boolean isWifiAvailable(Context context) {
		ConnectivityManager connMgr = getConnectivityManager(context);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null && networkInfo.isConnected();
	}
	
	public static boolean isRoaming(Context context) {
		ConnectivityManager connMgr = getConnectivityManager(context);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isRoaming();
	}
	
	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
}
