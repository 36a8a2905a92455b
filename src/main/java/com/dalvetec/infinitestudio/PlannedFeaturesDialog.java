/*
 * Shows a scrollable dialog of planned features: show builds the alert, puts a vertical layout
 * inside a ScrollView, calls addItems to fill it, then shows it with a close button that only
 * dismisses.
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

public class PlannedFeaturesDialog {

	public void show(Context context){
		AlertDialog.Builder features = new AlertDialog.Builder(context);
		features.setTitle(Strings.get(R.string.pref_future_title));

		ScrollView scroll = new ScrollView(context);
		LinearLayout linear = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linear.setLayoutParams(params);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER_HORIZONTAL);
		scroll.addView(linear);

		addItems(context, linear);

		features.setView(scroll);
		// The listener does nothing; AlertDialog dismisses itself after a button click, so
		// pressing close just closes.
		features.setNegativeButton(Strings.get(R.string.close), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		features.show();
	}

	public void addItems(Context context, LinearLayout linear){
	}

	/**
	 * Appends one bullet row prefixed with a dash at 8 pt, with 20 px side and 5 px vertical
	 * padding.
	 */
	public void addTextItem(Context context, LinearLayout linear, String value){
		TextView tv = new TextView(context);
		tv = new TextView(context);
		tv.setPadding(20, 5, 20, 5);
		tv.setText("- "+value);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,8);
		linear.addView(tv);
	}

}
