/*
 * Shows a cancelable dialog built from the full_dialog layout that offers the user a store page
 * for another edition of the app. The positive button picks a store link from two static flags on
 * PainterMain and opens it with a view intent; the negative button only dismisses the dialog.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

public class FullDialog {

	private static LinearLayout linear;

	private static Context context;
	
	private static SharedPreferences prefs;
	
	public static void show(final Activity activity){
		
		context = activity.getBaseContext();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		// Inflated with a null parent because the builder attaches the view to the dialog itself.
		View v = activity.getLayoutInflater().inflate(R.layout.full_dialog, null);
		alert.setView(v);
		
		alert.setPositiveButton(Strings.get(R.string.get_full), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				
				String link = "";
				// The samsung flag is checked first, so it wins when both flags are set; with
				// neither flag set the third link is used.
				if(PainterMain.samsung) link = "samsungapps://ProductDetail/com.dalvetec.painternote";
				else if(PainterMain.spen) link = "market://details?id=com.dalvetec.painternote";
				else link = "market://details?id=com.dalvetec.painterfull";
				// startActivity throws if no app handles the store scheme; the dialog is then
				// still dismissed.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
		    	
				dialog.dismiss();
		    }
		});
		alert.setCancelable(true);
		
		alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				
				dialog.dismiss();
		    }
		});
		alert.setCancelable(true);
		
		alert.show();
	}

}
