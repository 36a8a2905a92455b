/*
 * Adds the painter app's release notes to the inherited new-features dialog. It calls the parent's
 * helpers to append a version heading and then one text row per note, all into the given
 * LinearLayout. The 3.0.5 section is added before the 3.0 section.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.widget.LinearLayout;

import com.dalvetec.infinitestudio.NewFeaturesDialog;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painterfull.R;

public class PainterNewFeaturesDialog extends NewFeaturesDialog{
	
	/**
	 * Rows appear in the layout in the order these calls run. Moving a line moves its row, and
	 * each group of text rows reads as belonging to the version heading added just above it.
	 */
	@Override
	public void addItems(Context context, LinearLayout linear) {
		addVersionItem(context, linear, Strings.get(R.string.version_3_0_5));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_5_1));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_5_2));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_5_3));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_5_4));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_5_5));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_5_6));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_5_7));
		// The 3.0 list uses keys v_3_0_1 to v_3_0_25. Its key v_3_0_5 is separate from the
		// v_3_0_5_N keys used in the section above.
		addVersionItem(context, linear, Strings.get(R.string.version_3_0));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_1));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_2));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_3));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_4));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_5));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_6));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_7));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_8));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_9));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_10));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_11));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_12));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_13));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_14));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_15));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_16));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_17));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_18));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_19));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_20));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_21));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_22));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_23));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_24));
		addTextItem(context, linear, Strings.get(R.string.v_3_0_25));
}

	
}
