/*
 * Builds a help dialog from the help_dialog layout, fills its help_linear container with views
 * chosen by the help code, and shows it with a close button. For WELCOME the list runs top to
 * bottom: the app icon, a welcome text, then interface, colors, brushes, guides and layers
 * sections, each made of a bold centered header, an illustration and gray body lines. A closing
 * text, a signature image and a button that opens the online help page through an ACTION_VIEW
 * intent end the list. All text comes from Strings.get by resource id.
 */
package com.drabelio.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetec.painterfull.R;

/**
 * Holds only static members; the dialog is built on each call to show and is not kept.
 */
public class Help {

	/**
	 * The only help code show handles; any other value skips the switch and shows a dialog holding
	 * just the inflated layout and the close button.
	 */
	public static final int WELCOME = 0;
	
    /**
     * Needs a live activity: it inflates through the activity's layout inflater, builds the dialog
     * on it and, from the online button, starts the viewer from it. Nothing is cached, so each
     * call creates a new set of views and a new dialog.
     */
    public static void show(final Activity activity, int help){
    	// The image, text and button views added below are created with this base context, while
    	// the dialog builder gets the activity itself.
    	Context context = activity.getBaseContext();
    	AlertDialog.Builder alert = new AlertDialog.Builder(activity);
	    // Inflated with a null parent, so the root is not attached here; setView hands it to the
	    // dialog at the end.
	    RelativeLayout items = (RelativeLayout) activity.getLayoutInflater().inflate( R.layout.help_dialog, null );
	    // Every view below is appended to this container, so the order of the addView calls is the
	    // order on screen.
	    LinearLayout linear = (LinearLayout) items.findViewById(R.id.help_linear);
	    // Used only for headers: full width lets their horizontal centering span the dialog rather
	    // than the text's own width.
	    LinearLayout.LayoutParams center = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
	    
	    // Reused for each new view; each assignment replaces the reference only after the previous
	    // view has been added, so earlier views stay in the layout.
	    ImageView iv;
	    TextView tv;
	    Button b;
    	switch( help ){
    	case WELCOME:
    		// The app icon comes first, scaled to fit with its aspect ratio kept, with side
    		// padding matching the text below.
    		iv = new ImageView(context);
        	iv.setPadding( 20, 10, 20, 0 );
        	iv.setImageResource( R.drawable.icon );
        	iv.setScaleType(ScaleType.FIT_CENTER);
        	linear.addView(iv);
        	
        	// Welcome paragraph, centered in both directions within its own bounds; it is added
        	// with no layout params, unlike the headers.
        	tv = new TextView( context );
        	tv.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
	        tv.setPadding( 20, 10, 20, 0 );
	        tv.setText( Strings.get( R.string.help_welcome ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        // Point units are physical (1/72 inch), so 8 pt body text and 10 pt headers keep the
	        // same real size across screen densities.
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        
    		// Section headers share one style: 10 top padding to separate them from the previous
    		// section, gray 60 (darker than the body's 100), a larger size, and bold.
    		tv = new TextView( context );
	        tv.setPadding( 20, 10, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_header ) );
	        tv.setTextColor( Color.rgb( 60, 60, 60 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 10 );
	        tv.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
	        tv.setTypeface(null, Typeface.BOLD);
	        // The center params give this header full width, so CENTER_HORIZONTAL places it in the
	        // middle of the dialog.
	        linear.addView( tv, center );
	        
	        // Illustration for the section, with 5 top padding so it sits close under its header.
	        iv = new ImageView(context);
        	iv.setPadding( 20, 5, 20, 0 );
        	iv.setImageResource( R.drawable.help_interface );
        	iv.setScaleType(ScaleType.FIT_CENTER);
        	linear.addView(iv);
	        
	        // The first body line of a section gets 5 top padding; the following lines use 0 so
	        // the seventeen interface lines read as one block.
	        tv = new TextView( context );
	        tv.setPadding( 20, 5, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_1 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        // help_interface_2 through help_interface_17 follow, identical apart from the string
	        // id, each in its own TextView.
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_2 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_3 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_4 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_5 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_6 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_7 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_8 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_9 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_10 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_11 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_12 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_13 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_14 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_15 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_16 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_interface_17 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        
	        // Colors section, built the same way as the interface section: header, illustration,
	        // then four body lines from help_colors_1 to help_colors_4.
	        tv = new TextView( context );
	        tv.setPadding( 20, 10, 20, 0 );
	        tv.setText( Strings.get( R.string.help_colors_header ) );
	        tv.setTextColor( Color.rgb( 60, 60, 60 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 10 );
	        tv.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
	        tv.setTypeface( null, Typeface.BOLD );
	        linear.addView( tv, center );
	        
	        iv = new ImageView(context);
        	iv.setPadding( 20, 5, 20, 0 );
        	iv.setImageResource( R.drawable.help_colors );
        	iv.setScaleType(ScaleType.FIT_CENTER);
        	linear.addView(iv);
	        
	        // Only this first colors line carries the 5 top padding.
	        tv = new TextView( context );
	        tv.setPadding( 20, 5, 20, 0 );
	        tv.setText( Strings.get( R.string.help_colors_1 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_colors_2 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_colors_3 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_colors_4 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        
	        // Brushes section: header, its illustration and three body lines.
	        tv = new TextView( context );
	        tv.setPadding( 20, 10, 20, 0 );
	        tv.setText( Strings.get( R.string.help_brushes_header ) );
	        tv.setTextColor( Color.rgb( 60, 60, 60 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 10 );
	        tv.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
	        tv.setTypeface( null, Typeface.BOLD );
	        linear.addView( tv, center );

	        iv = new ImageView(context);
        	iv.setPadding( 20, 5, 20, 0 );
        	iv.setImageResource( R.drawable.help_brushes );
        	iv.setScaleType(ScaleType.FIT_CENTER);
        	linear.addView(iv);
	        
	        // Body lines help_brushes_1 to help_brushes_3; the first has the 5 top padding.
	        tv = new TextView( context );
	        tv.setPadding( 20, 5, 20, 0 );
	        tv.setText( Strings.get( R.string.help_brushes_1 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_brushes_2 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_brushes_3 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );

	        // Guides section; its illustration is the help_protractor drawable, followed by four
	        // body lines.
	        tv = new TextView( context );
	        tv.setPadding( 20, 10, 20, 0 );
	        tv.setText( Strings.get( R.string.help_guides_header ) );
	        tv.setTextColor( Color.rgb( 60, 60, 60 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 10 );
	        tv.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
	        tv.setTypeface( null, Typeface.BOLD );
	        linear.addView( tv, center );

	        iv = new ImageView(context);
        	iv.setPadding( 20, 5, 20, 0 );
        	iv.setImageResource( R.drawable.help_protractor );
        	iv.setScaleType(ScaleType.FIT_CENTER);
        	linear.addView(iv);
	        
	        tv = new TextView( context );
	        tv.setPadding( 20, 5, 20, 0 );
	        tv.setText( Strings.get( R.string.help_guides_1 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_guides_2 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_guides_3 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_guides_4 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        
	        // Layers section, the last one, with six body lines.
	        tv = new TextView( context );
	        tv.setPadding( 20, 10, 20, 0 );
	        tv.setText( Strings.get( R.string.help_layers_header ) );
	        tv.setTextColor( Color.rgb( 60, 60, 60 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 10 );
	        tv.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
	        tv.setTypeface( null, Typeface.BOLD );
	        linear.addView( tv, center );

	        iv = new ImageView(context);
        	iv.setPadding( 20, 5, 20, 0 );
        	iv.setImageResource( R.drawable.help_layers );
        	iv.setScaleType(ScaleType.FIT_CENTER);
        	linear.addView(iv);
	        
	        // Six layers lines, help_layers_1 to help_layers_6, in the same stacked body style.
	        tv = new TextView( context );
	        tv.setPadding( 20, 5, 20, 0 );
	        tv.setText( Strings.get( R.string.help_layers_1 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_layers_2 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_layers_3 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_layers_4 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_layers_5 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        tv = new TextView( context );
	        tv.setPadding( 20, 0, 20, 0 );
	        tv.setText( Strings.get( R.string.help_layers_6 ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        
	        // The closing text uses the body style but 10 top padding, which spaces it from the
	        // layers lines like a section break.
	        tv = new TextView( context );
	        tv.setPadding( 20, 10, 20, 0 );
	        tv.setText( Strings.get( R.string.help_ending ) );
	        tv.setTextColor( Color.rgb( 100, 100, 100 ) );
	        tv.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        linear.addView( tv );
	        
	        // Signature image, with no top padding so it sits directly under the closing text.
	        iv = new ImageView(context);
        	iv.setPadding( 20, 0, 20, 0 );
        	iv.setImageResource( R.drawable.sig );
        	iv.setScaleType(ScaleType.FIT_CENTER);
        	linear.addView(iv);
        	
	        // Button to the online help page, styled like the body text on the border_button
	        // background.
	        b = new Button(context);
	        b.setPadding( 20, 10, 20, 10 );
	        b.setText( Strings.get( R.string.help_online ) );
	        // The anonymous listener captures the activity parameter, which the language requires
	        // to be final here.
	        b.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					String url = "http://www.painter-help.example/iphelp.html";
			        // ACTION_VIEW with an http URI lets the system pick an app that can view web
			        // pages; nothing here dismisses the dialog.
			        Intent i = new Intent(Intent.ACTION_VIEW);
			        i.setData(Uri.parse(url));
			        activity.startActivity(i);
				}
			});
	        // Text color and size are set after the listener and match the gray 100 and 8 pt of
	        // the body lines.
	        b.setTextColor( Color.rgb( 100, 100, 100 ) );
	        b.setTextSize( TypedValue.COMPLEX_UNIT_PT, 8 );
	        b.setBackgroundResource(R.drawable.border_button);
	        linear.addView( b );
    		// Ends the only case; the layout then gets the same dialog shell as any other help
    		// code.
    		break;
    	}
    	// The filled layout becomes the dialog's whole content; it is set after the switch so
    	// every help code shares this setup.
    	alert.setView(items);
		alert.setCancelable(true);
		// The close action is a negative button whose listener dismisses the dialog; back or an
		// outside tap also closes it because the dialog is cancelable.
		alert.setNegativeButton( Strings.get( R.string.close ), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
        alert.setCancelable(true);
        // show() builds and displays the dialog in one step, and the method returns without
        // keeping a reference to it.
        alert.show();
    }
	
}
