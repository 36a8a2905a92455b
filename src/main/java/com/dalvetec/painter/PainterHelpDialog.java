/*
 * Fills the shared help dialog layout with this app's content: the app icon and a welcome
 * paragraph, then five illustrated sections on the interface, colors, brushes, guides and layers.
 * Every item is built from a string or drawable resource through the add helpers inherited from
 * HelpDialog, and the calls are made in reading order.
 */
package com.dalvetec.painter;

import android.content.Context;
import android.widget.LinearLayout;

import com.dalvetec.infinitestudio.HelpDialog;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painterfull.R;

public class PainterHelpDialog extends HelpDialog{

	/**
	 * Called with the container to fill; each section is a title, one image and its numbered
	 * paragraphs, so adding a paragraph means adding its string resource and one addTextItem call
	 * in place.
	 */
	@Override
	public void addItems(Context context, LinearLayout linear) {
	
		// The icon and welcome text come before any title, so they head the dialog without a
		// section of their own.
		addImageItem(context, linear, R.drawable.icon);
		addTextItem(context, linear, Strings.get(R.string.help_welcome));
		
		// The interface section is the longest, with nineteen paragraphs under a single
		// screenshot.
		addTitleItem(context, linear, Strings.get(R.string.help_interface_header));
		addImageItem(context, linear, R.drawable.help_interface);
		addTextItem(context, linear, Strings.get(R.string.help_interface_1));
		addTextItem(context, linear, Strings.get(R.string.help_interface_2));
		addTextItem(context, linear, Strings.get(R.string.help_interface_3));
		addTextItem(context, linear, Strings.get(R.string.help_interface_4));
		addTextItem(context, linear, Strings.get(R.string.help_interface_5));
		addTextItem(context, linear, Strings.get(R.string.help_interface_6));
		addTextItem(context, linear, Strings.get(R.string.help_interface_7));
		addTextItem(context, linear, Strings.get(R.string.help_interface_8));
		addTextItem(context, linear, Strings.get(R.string.help_interface_9));
		addTextItem(context, linear, Strings.get(R.string.help_interface_10));
		addTextItem(context, linear, Strings.get(R.string.help_interface_11));
		addTextItem(context, linear, Strings.get(R.string.help_interface_12));
		addTextItem(context, linear, Strings.get(R.string.help_interface_13));
		addTextItem(context, linear, Strings.get(R.string.help_interface_14));
		addTextItem(context, linear, Strings.get(R.string.help_interface_15));
		addTextItem(context, linear, Strings.get(R.string.help_interface_16));
		addTextItem(context, linear, Strings.get(R.string.help_interface_17));
		addTextItem(context, linear, Strings.get(R.string.help_interface_18));
		addTextItem(context, linear, Strings.get(R.string.help_interface_19));
		
		// Colors, guides and layers follow the same title, image and text pattern with four, four
		// and six paragraphs; brushes has three.
		addTitleItem(context, linear, Strings.get(R.string.help_colors_header));
		addImageItem(context, linear, R.drawable.help_colors);
		addTextItem(context, linear, Strings.get(R.string.help_colors_1));
		addTextItem(context, linear, Strings.get(R.string.help_colors_2));
		addTextItem(context, linear, Strings.get(R.string.help_colors_3));
		addTextItem(context, linear, Strings.get(R.string.help_colors_4));
		
		addTitleItem(context, linear, Strings.get(R.string.help_brushes_header));
		addImageItem(context, linear, R.drawable.help_brushes);
		addTextItem(context, linear, Strings.get(R.string.help_brushes_1));
		addTextItem(context, linear, Strings.get(R.string.help_brushes_2));
		addTextItem(context, linear, Strings.get(R.string.help_brushes_3));
		
		addTitleItem(context, linear, Strings.get(R.string.help_guides_header));
		// The guides section is illustrated with the protractor image, the only section whose
		// drawable name differs from its header.
		addImageItem(context, linear, R.drawable.help_protractor);
		addTextItem(context, linear, Strings.get(R.string.help_guides_1));
		addTextItem(context, linear, Strings.get(R.string.help_guides_2));
		addTextItem(context, linear, Strings.get(R.string.help_guides_3));
		addTextItem(context, linear, Strings.get(R.string.help_guides_4));
		
		addTitleItem(context, linear, Strings.get(R.string.help_layers_header));
		addImageItem(context, linear, R.drawable.help_layers);
		addTextItem(context, linear, Strings.get(R.string.help_layers_1));
		addTextItem(context, linear, Strings.get(R.string.help_layers_2));
		addTextItem(context, linear, Strings.get(R.string.help_layers_3));
		addTextItem(context, linear, Strings.get(R.string.help_layers_4));
		addTextItem(context, linear, Strings.get(R.string.help_layers_5));
		addTextItem(context, linear, Strings.get(R.string.help_layers_6));
	}

}
