/*
 * Fills a caller-supplied LinearLayout with a list of fixed release-note lines taken from string
 * resources. The single static method appends one heading view and then twenty-five entry views,
 * in the order they appear in the code, and the layout shows them in that order. It keeps no
 * state, and each call only adds views. Nothing already in the layout is removed, so calling it
 * twice on the same layout shows the list twice.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetec.painterfull.R;

public class NewFeaturesDialog {

	/**
	 * Builds 26 TextViews in total, all from the given context, and adds each one to the layout as
	 * soon as it is configured. Both arguments must be non-null, because every step dereferences
	 * them. The method returns nothing, so callers reach the views only through the layout.
	 */
	public static void create(Context context, LinearLayout layout)
	{
		TextView blank = new TextView(context);
		TextView tv = new TextView(context);
		// The heading comes first because addView appends, and the entries below must follow it.
		tv.setText(Strings.get(R.string.version_3_0));
		// setPadding takes raw pixels, so the gap around the heading is 20 px on every side. That
		// is not density-scaled. The top and bottom padding keep the heading apart from the
		// tightly packed entries.
		tv.setPadding(20, 20, 20, 20);
		// COMPLEX_UNIT_PT measures in points (1/72 inch), so 8 pt keeps the same physical size on
		// any screen density.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(tv);

		// Reusing the variable is harmless: once a view is added, the layout holds its own
		// reference, so pointing the variable at a new view leaves earlier rows in place.
		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_1));
		// Entries get zero top and bottom padding so the rows stack with no gap, with 20 px left
		// and right to line up with the heading.
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_2));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_3));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_4));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_5));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_6));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_7));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_8));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_9));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_10));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_11));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_12));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_13));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_14));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_15));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_16));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_17));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_18));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_19));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_20));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_21));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_22));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_23));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_24));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);

		// The last entry. A new line needs its own string resource and one more copy of this
		// five-line block, with the same padding and size so it matches the rows above.
		blank = new TextView(context);
		blank.setText(Strings.get(R.string.v_3_0_25));
		blank.setPadding(20, 0, 20, 0);
		blank.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
		layout.addView(blank);
	}
	
}
