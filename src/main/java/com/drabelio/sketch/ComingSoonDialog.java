/*
 * Appends six TextViews to the given layout, showing the localized strings cs_1 to cs_4, then cs_7
 * and cs_8, in that order. Each view gets 20 horizontal and 5 vertical pixels of padding and an 8
 * point text size.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetec.painterfull.R;

public class ComingSoonDialog {
	public static void create(Context context, LinearLayout linear) {
		TextView text = new TextView(context);
		text = new TextView(context);
		text.setPadding(20, 5, 20, 5);
		text.setText(Strings.get(R.string.cs_1));
		// COMPLEX_UNIT_PT is a physical unit of 1/72 inch, so the size follows screen density and
		// not the user's font scale.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		// addView places each text after the layout's existing children, which keeps the strings
		// in the order listed.
		linear.addView(text);
		
		text = new TextView(context);
		text.setPadding(20, 5, 20, 5);
		text.setText(Strings.get(R.string.cs_2));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(text);
		
		text = new TextView(context);
		text.setPadding(20, 5, 20, 5);
		text.setText(Strings.get(R.string.cs_3));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(text);
		
		text = new TextView(context);
		text.setPadding(20, 5, 20, 5);
		text.setText(Strings.get(R.string.cs_4));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(text);
		
		text = new TextView(context);
		text.setPadding(20, 5, 20, 5);
		text.setText(Strings.get(R.string.cs_7));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(text);
		
		text = new TextView(context);
		text.setPadding(20, 5, 20, 5);
		text.setText(Strings.get(R.string.cs_8));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		linear.addView(text);
		
	}
}
