/*
 * Shows an ARGBWheel from R.layout.argb_wheel in a fullscreen AlertDialog and forwards listener
 * registration, update and the getters straight to it. The wheel is looked up only in onCreate,
 * which runs when the dialog is first created or shown, so every forwarder needs that to have
 * happened first.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.dalvetec.painterfull.R;

public class ARGBWheelDialog extends AlertDialog
{
	private ARGBWheel wheel;
	private Context context;
	
	public ARGBWheelDialog(Context context) 
	{
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.argb_wheel);
        // The view with id colorwheel must be an ARGBWheel, or this cast throws.
        wheel = (ARGBWheel)findViewById(R.id.colorwheel);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener)
	{
		wheel.setOnColorChangedListener(listener);
	}
	
	public void setOnColorAndAlphaChangedListener(OnColorAndAlphaChangedListener listener)
	{
		wheel.setOnColorAndAlphaChangedListener(listener);
	}
	
	public void update(float h, float s, float b, float f)
	{
		wheel.update(h, s, b, f);
	}
	
	public float getBrightness(){ return wheel.getBrightness(); }
	public float getHue(){ return wheel.getHue(); }
	public float getSaturation(){ return wheel.getSaturation(); }
	public float getFade(){ return wheel.getFade(); }
	public int getColor(){ return wheel.getColor(); }
	
}
