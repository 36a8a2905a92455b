/*
 * Shows a scrollable dialog listing changes. show builds the alert, wraps a vertical layout in a
 * ScrollView, lets addItems fill that layout, then shows it with one close button; each helper
 * appends one styled TextView.
 */
package com.dalvetec.infinitestudio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

public class NewFeaturesDialog {

	public void show(Context context){
		AlertDialog.Builder features = new AlertDialog.Builder(context);
		features.setTitle(Strings.get(R.string.pref_changes_title));

		ScrollView scroll = new ScrollView(context);
		LinearLayout linear = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linear.setLayoutParams(params);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER_HORIZONTAL);
		// The ScrollView holds only this one child, so every item must go into linear rather than
		// into scroll.
		scroll.addView(linear);

		addItems(context, linear);

		features.setView(scroll);
		features.setNegativeButton(Strings.get(R.string.close), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		features.show();
	}

	/**
	 * Empty here, so the dialog shows only its title and close button unless an override adds
	 * rows.
	 */
	public void addItems(Context context, LinearLayout linear){
	}

	public void addVersionItem(Context context, LinearLayout linear, String value){
		TextView tv = new TextView(context);
		tv = new TextView(context);
		tv.setPadding(20, 10, 20, 10);
		tv.setText(value);
		// Size is in points, so version headings render at 12 pt against 8 pt for text items;
		// padding is raw pixels.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,12);
		linear.addView(tv);
	}

	public void addTextItem(Context context, LinearLayout linear, String value){
		TextView tv = new TextView(context);
		tv = new TextView(context);
		tv.setPadding(30, 0, 30, 0);
		tv.setText("- "+value);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,8);
		linear.addView(tv);
	}

}
