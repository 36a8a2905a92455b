/*
 * Fullscreen dialog listing 18 brushes as StrokeViews, ordered by how often each was picked. Pick
 * counts live in the default SharedPreferences under PREF_BRUSH_COUNT_1..18. loadScroller reads
 * them into ComparableIndex pairs, sorts them by that class's ordering and adds one view per pair.
 * Picking a view bumps its stored count, sets BrushManager.type and calls the registered listener,
 * if any.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalvetec.painterfull.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BrushPicker extends AlertDialog
{
	private OnBrushChangedListener listener = null;
	private Context context;
	private SharedPreferences prefs;
	
	public BrushPicker(Context context) 
	{
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.brush_picker);
        LinearLayout brushes = (LinearLayout)findViewById(R.id.stroke_layout);
        loadScroller(brushes);
	}
	
	public void setOnBrushChangedListener(OnBrushChangedListener listener)
	{
		this.listener = listener;
	}
	
	private void loadScroller(LinearLayout scroller)
	{
    	// Cleared first so a second call replaces the views rather than appending to them.
    	scroller.removeAllViews();
    	
    	List<ComparableIndex> brushes = new LinkedList<ComparableIndex>();
    	prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	for(int i=1;i<=18;i++)
    	{
    		// A brush with no stored key counts as 0.
    		brushes.add(new ComparableIndex(i, prefs.getInt("PREF_BRUSH_COUNT_" + i, 0)));
    	}
    	
    	Collections.sort(brushes);
    	
    	for (int i = 0; i < brushes.size(); i++)
    	{
    		addBrushView(brushes.get(i), scroller);
    	}
    }
	
	private void addBrushView(final ComparableIndex index, LinearLayout scroller) 
    {
    	int brushId = 0;
		// Maps positions 1..18 onto brush ids 0..6, 21..23 and 30..37 for ImageManager and
		// BrushManager; an index outside 1..18 keeps 0.
		switch(index.index)
		{
			case 1:
				brushId = 0;
				break;
			case 2:
				brushId = 1;
				break;
			case 3:
				brushId = 2;
				break;
			case 4:
				brushId = 3;
				break;
			case 5:
				brushId = 4;
				break;
			case 6:
				brushId = 5;
				break;
			case 7:
				brushId = 6;
				break;
			case 8:
				brushId = 21;
				break;
			case 9:
				brushId = 22;
				break;
			case 10:
				brushId = 23;
				break;
			case 11:
				brushId = 30;
				break;
			case 12:
				brushId = 31;
				break;
			case 13:
				brushId = 32;
				break;
			case 14:
				brushId = 33;
				break;
			case 15:
				brushId = 34;
				break;
			case 16:
				brushId = 35;
				break;
			case 17:
				brushId = 36;
				break;
			case 18:
				brushId = 37;
				break;
		}
    	
    	final int id = brushId;
    	StrokeView l = new StrokeView(context, ImageManager.getDrawableId(id));
    	l.setOnBrushChangedListener(new OnBrushChangedListener() {
			@Override
			public void brushChanged() 
			{
				SharedPreferences.Editor edit = prefs.edit();
				// Stores the count read when the list was built, plus one; commit writes
				// synchronously.
				edit.putInt("PREF_BRUSH_COUNT_" + index.index, index.value+1);
				edit.commit();
				// The type is set before the listener runs, so the listener sees the new brush.
				BrushManager.type = id;
				if(listener != null){ listener.brushChanged(); }
			}
		});
    	l.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.alert_light_frame));
        scroller.addView(l);
    }

}
