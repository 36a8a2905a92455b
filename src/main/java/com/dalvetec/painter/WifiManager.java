/*
 * Checks whether Wi-Fi is connected and, when asked, shows a yes/no dialog that opens the system
 * Wi-Fi settings. The two static methods share no state; the given Activity hosts the dialog and
 * starts the settings screen.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painterfull.R;

public class WifiManager {
	
	public static boolean isConnected(Activity activity) {

		ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// Only the Wi-Fi network is queried, so a device on mobile data alone reports false.
		return mWifi.isConnected();
	}
	
	public static void connectToWifi(final Activity activity){

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setMessage(Strings.get(R.string.wifi_prompt));
		alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

        		try
		        {
		            Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            activity.startActivity(settingsIntent);
		        }
		        catch(Exception e) //open wireless settings if we cant find wifi settings
		        {
		            // If the Wi-Fi settings action cannot be started, the settings app's wireless
		            // screen is opened by explicit class name instead.
		            Intent intent = new Intent();
		            intent.setClassName("com.android.settings","com.android.settings.WirelessSettings");
		            activity.startActivity(intent);
		        }
			}
		});
		alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
}
