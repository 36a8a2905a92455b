/*
 * Fills the inherited planned-features dialog with six text rows taken from string resources cs_1
 * to cs_6. They have no version heading, and they appear in the order they are added.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.widget.LinearLayout;

import com.dalvetec.infinitestudio.PlannedFeaturesDialog;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painterfull.R;

public class PainterPlannedFeaturesDialog extends PlannedFeaturesDialog{
	
	@Override
	public void addItems(Context context, LinearLayout linear) {
		addTextItem(context, linear, Strings.get(R.string.cs_1));
		addTextItem(context, linear, Strings.get(R.string.cs_2));
		addTextItem(context, linear, Strings.get(R.string.cs_3));
		addTextItem(context, linear, Strings.get(R.string.cs_4));
		addTextItem(context, linear, Strings.get(R.string.cs_5));
		addTextItem(context, linear, Strings.get(R.string.cs_6));
	}

}
