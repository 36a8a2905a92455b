package com.drabelio.sketch;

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

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;

public class FullDialog{
	
	private static SharedPreferences prefs; 
	
	private static Context context;
	private static LinearLayout linear;
	
	public static void show(final Activity a) {
		// The context is kept in a static field, so it always points at the base context of the
		// last activity passed in.
		context = a.getBaseContext();
		
    	AlertDialog.Builder alert9 = new AlertDialog.Builder(a);        
    	View items = a.getLayoutInflater().inflate(R.layout.full_dialog, null);
        alert9.setView(items);
        
        alert9.setPositiveButton(Strings.get(R.string.get_full), new DialogInterface.OnClickListener() {      	  
	       public void onClick(DialogInterface dialog, int whichButton) {
	    	   String uri = "market://details?id=com.dalvetec.painterfull";
	    	   if(Main.samsung) uri = "samsungapps://ProductDetail/com.dalvetec.painternote";
	    	   else if(Main.spen) uri = "market://details?id=com.dalvetec.painternote";
	    	   Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	    	   try {
	    		   a.startActivity(i);
	    	   } catch (ActivityNotFoundException e) {
	    	   }
			   dialog.dismiss();
	       }
	    });
        alert9.setCancelable(true);   
        alert9.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {      	  
	       public void onClick(DialogInterface dialog, int whichButton) {
			   dialog.dismiss();
	       }
	    });
        
        alert9.setCancelable(true);	
        
        alert9.show();	

	}
	

	
}
