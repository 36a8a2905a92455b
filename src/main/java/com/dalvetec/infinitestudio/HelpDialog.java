/*
 * Builds and shows a help alert dialog from the help_dialog layout, filling its vertical
 * help_linear container with styled rows. show inflates the layout and lets addItems add content.
 * It then appends a closing text and a signature image before attaching the view and a close
 * button. addItems adds nothing here, so a subclass can override it and call the add helpers. Each
 * helper creates one gray text or image view with fixed padding and appends it in call order.
 */
package com.dalvetec.infinitestudio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpDialog {

	public HelpDialog(){
		
	}
	
	public void show(Activity context){
	
		AlertDialog.Builder features = new AlertDialog.Builder(context);
		
		RelativeLayout items = (RelativeLayout)context.getLayoutInflater().inflate(R.layout.help_dialog, null);
		LinearLayout linear = (LinearLayout)items.findViewById(R.id.help_linear);
		
		addItems(context,linear);
		
		addTextItem(context,linear,Strings.get(R.string.help_ending));
		addImageItem(context,linear,R.drawable.sig);
		
		features.setView(items);
		// The listener is empty because a negative button dismisses the dialog by itself.
		features.setNegativeButton(Strings.get(R.string.close),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//Close dialog
			}
		});
		features.show();
	}
	
	public void addItems(Context context,LinearLayout linear){
		
	
		
	}
	
	public void addTitleItem(Context context,LinearLayout linear,String text){
		TextView tv = new TextView(context);
		tv.setPadding(20, 10, 20, 0);
		tv.setText(text);
		// Sizes are in points, so text keeps its physical size across screen densities: titles are
		// 12 pt bold and body rows 8 pt.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,12);
		tv.setTextColor(Color.rgb(100, 100, 100));
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(null,Typeface.BOLD);
		linear.addView(tv);
	}
	
	public void addTextItem(Context context,LinearLayout linear,String text){
		TextView tv = new TextView(context);
		tv.setPadding(20, 0, 20, 0);
		tv.setText(text);
		tv.setTextColor(Color.rgb(100, 100, 100));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,8);
		linear.addView(tv);
	}
	
	public void addBulletTextItem(Context context,LinearLayout linear,String text){
		TextView tv = new TextView(context);
		// Side padding of 40 instead of 20 indents bullet rows relative to plain text rows.
		tv.setPadding(40, 0, 40, 0);
		tv.setText(text);
		tv.setTextColor(Color.rgb(100, 100, 100));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,8);
		linear.addView(tv);
	}
	
	public void addImageItem(Context context,LinearLayout linear,int id){
		ImageView iv = new ImageView(context);
		iv.setPadding(20, 5, 20, 0);
		iv.setImageResource(id);
		// FIT_CENTER scales the image to fit inside the row while keeping its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		linear.addView(iv);
	}
	
}
