/*
 * Full-screen activity for assigning functions to the stylus buttons, finger input, the volume
 * rocker and the Wacom express keys. Each is a Spinner whose selected position is committed at
 * once to the default shared preferences as an int. The two rocker spinners share one key, as do
 * the two express-key spinners, and each spinner in a pair copies its selection to the other.
 * After the listeners are wired, onCreate restores every spinner from stored values, using
 * defaults from getMainControls() when a key is missing. Static helpers return label arrays and
 * test whether the hardware is "asterix".
 */
package com.dalvetec.infinitestudio.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainControls;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.tester.TesterMainControls;

public class WacomSetup extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        // The fullscreen flag is added before super.onCreate and setContentView, so the window is
        // already configured when content is set.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wacom);

		final View container = findViewById(R.id.container);
		View panel = findViewById(R.id.panel);
		// Returning true consumes every touch on the panel. If the panel lies inside the
		// container, those touches never reach the container's listener below, which closes the
		// activity.
		panel.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
			
		});
		container.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				WacomSetup.this.finish();
			}
		});
		
		// A single SharedPreferences is captured by every listener. Each selection uses commit(),
		// which writes synchronously, so the value is stored before the handler returns.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		final Spinner stylusButton1Spinner = (Spinner)findViewById(R.id.stylus_1_spinner);
		stylusButton1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) 
			{
				// The stored value is the item position itself, so reordering a spinner's entries
				// changes which function a saved number selects.
				prefs.edit().putInt("PREF_STYLUS_BUTTON_1_MODE", position).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}			
		});
		
		final Spinner stylusButton2Spinner = (Spinner)findViewById(R.id.stylus_2_spinner);
		stylusButton2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				prefs.edit().putInt("PREF_STYLUS_BUTTON_2_MODE", position).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}			
		});
		
		final Spinner fingerSpinner = (Spinner)findViewById(R.id.finger_spinner);
		fingerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				prefs.edit().putInt("PREF_FINGER_MODE", position).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}		
			
		});
		
		final Spinner rockerButton1Spinner = (Spinner)findViewById(R.id.rocker_1_spinner);
		final Spinner rockerButton2Spinner = (Spinner)findViewById(R.id.rocker_2_spinner);
		rockerButton1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) 
			{
				// Both rocker spinners write the same key and mirror each other. For example,
				// picking position 2 here stores 2 and moves rocker 2 to 2; its listener stores 2
				// again and sets this spinner to 2, where it already is.
				prefs.edit().putInt("PREF_VOLUME_MODE", position).commit();
				rockerButton2Spinner.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}			
		});
		rockerButton2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) 
			{
				prefs.edit().putInt("PREF_VOLUME_MODE", position).commit();
				rockerButton1Spinner.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}			
		});
		
		final Spinner expressKey1Spinner = (Spinner)findViewById(R.id.express_1_spinner);
		final Spinner expressKey2Spinner = (Spinner)findViewById(R.id.express_2_spinner);
		expressKey1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				// Same pairing as the rocker: both express-key spinners write one key and copy the
				// position to each other, so they always show the same choice.
				prefs.edit().putInt("PREF_WACOM_EXPRESS_KEYS_MODE", position).commit();
				expressKey2Spinner.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}			
		});
		expressKey2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				prefs.edit().putInt("PREF_WACOM_EXPRESS_KEYS_MODE", position).commit();
				expressKey1Spinner.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}			
		});
		
		// Each spinner in a pair reads the same key with the same default, so the two start
		// aligned. The listeners are attached first, so restoring these positions may fire them
		// and commit the same values back.
		final MainControls controls = getMainControls();
		stylusButton1Spinner.setSelection(prefs.getInt("PREF_STYLUS_BUTTON_1_MODE", controls.getDefaultStylusButton1Function()));
		stylusButton2Spinner.setSelection(prefs.getInt("PREF_STYLUS_BUTTON_2_MODE", controls.getDefaultStylusButton2Function()));
		fingerSpinner.setSelection(prefs.getInt("PREF_FINGER_MODE", controls.getDefaultFingerFunction()));
		rockerButton1Spinner.setSelection(prefs.getInt("PREF_VOLUME_MODE", controls.getDefaultVolumeFunction()));
		rockerButton2Spinner.setSelection(prefs.getInt("PREF_VOLUME_MODE", controls.getDefaultVolumeFunction()));
		expressKey1Spinner.setSelection(prefs.getInt("PREF_WACOM_EXPRESS_KEYS_MODE", controls.getDefaultExpressFunction()));
		expressKey2Spinner.setSelection(prefs.getInt("PREF_WACOM_EXPRESS_KEYS_MODE", controls.getDefaultExpressFunction()));
	}

	/**
	 * Returns a new TesterMainControls on each call; here it only supplies default positions, and
	 * a subclass can override it to change them.
	 */
	public MainControls getMainControls()
	{
		return new TesterMainControls();
	}

	/**
	 * These accessors read label arrays through the static Main.res, so Main.res must already be
	 * set when they are called.
	 */
	public static CharSequence[] getFingerEntries()
	{
		return Main.res.getStringArray(R.array.fingerArray);
	}
	public static CharSequence[] getStylusButton1Entries()
	{
		return Main.res.getStringArray(R.array.stylusButton1Array);
	}
	public static CharSequence[] getStylusButton2Entries()
	{
		return Main.res.getStringArray(R.array.stylusButton2Array);
	}
	public static CharSequence[] getRockerButton1Entries()
	{
		// Rocker button 1 uses the volume-up labels and rocker button 2 the volume-down labels.
		return Main.res.getStringArray(R.array.volumeUpArray);
	}
	public static CharSequence[] getRockerButton2Entries()
	{
		return Main.res.getStringArray(R.array.volumeDownArray);
	}

    /**
     * Build.HARDWARE is lowercased and compared with "asterix"; a compareTo result of 0 means
     * equal, so the match ignores case.
     */
    public static boolean isAsterix()
    {
        return Build.HARDWARE.toLowerCase().compareTo("asterix") == 0;
    }
}
