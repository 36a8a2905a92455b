/*
 * Fills the planned-features dialog with a fixed list of twelve text entries through the inherited
 * addTextItem helper. Entries are added to the given layout top to bottom in the order written, so
 * editing the list means editing addItems.
 */
package com.dalvetec.infinitestudio.tester;

import android.content.Context;
import android.widget.LinearLayout;

import com.dalvetec.infinitestudio.PlannedFeaturesDialog;

public class TesterPlannedFeaturesDialog extends PlannedFeaturesDialog {

	public void addItems(Context con, LinearLayout linear) {
		addTextItem(con, linear, "Screentones");
		addTextItem(con, linear, "Text properties (size, font, style)");
		addTextItem(con, linear, "Custom text bubbles");
		addTextItem(con, linear, "Save and load layouts");
		addTextItem(con, linear, "Quick cut layouts");
		addTextItem(con, linear, "Text notes for page and book descriptions");
		addTextItem(con, linear, "Reordering pages");
		addTextItem(con, linear, "Reordering panels in layout with content");
		addTextItem(con, linear, "Cut transform, and paste content for reuse");
		addTextItem(con, linear, "Shadow and highlight layers for color mode");
		addTextItem(con, linear, "Blending for color mode");
		addTextItem(con, linear, "Speedlines, bursts, and other effects");
	}
	
}
