/*
 * Fills the new-features dialog with one version heading, 1.0, followed by one text entry, through
 * the add helpers inherited from NewFeaturesDialog.
 */
package com.dalvetec.infinitestudio.tester;

import android.content.Context;
import android.widget.LinearLayout;

import com.dalvetec.infinitestudio.NewFeaturesDialog;

public class TesterNewFeaturesDialog extends NewFeaturesDialog {

	public void addItems(Context con, LinearLayout linear) {
		addVersionItem(con, linear, "1.0");
		addTextItem(con, linear, "This is the first release of this app. " +
				"This section will display any significant changes or new features " +
				"which have been added to each version.");
	}
	
}
