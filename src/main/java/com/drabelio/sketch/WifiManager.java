/*
 * Checks Wi-Fi connectivity and offers, through a yes/no dialog whose texts come from Strings.get,
 * to open the system Wi-Fi settings.
 */
package com.drabelio.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.dalvetec.painterfull.R;

public class WifiManager {

	public static boolean isConnected(Activity activity) {
		ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Reports only the Wi-Fi network's state, so a device online through mobile data still
		// gives false.
		return mWifi.isConnected();
	}

	public static void connectToWifi(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(Strings.get(R.string.wifi_prompt));
		builder.setPositiveButton(Strings.get(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							Intent settings = new Intent(
									Settings.ACTION_WIFI_SETTINGS);
							// NEW_TASK lets the settings screen start as its own task.
							settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(settings);
						} catch (Exception e) {
							// If the settings action cannot be started, this falls back to naming
							// the settings app's wireless screen directly; an exception here is
							// not caught.
							Intent intent = new Intent();
							intent.setClassName("com.android.settings",
									"com.android.settings.WirelessSettings");
							activity.startActivity(intent);
						}
					}
				});
		builder.setNegativeButton(Strings.get(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// "No" only closes the dialog.
						dialog.dismiss();
					}
				});
		builder.show();
	}

}
