/*
 * Builds the app's settings screen from the prefs XML and wires each item to behavior. Seven list
 * settings share one pattern: on change, the string value is parsed to an int, stored in a static
 * mode field on ColorButtonView or MainView, written as an int to the default shared preferences,
 * and shown in the item's title. Click items open an email chooser, a web page, a store listing,
 * two scrollable info dialogs, or the translation screen. All wiring happens once in onCreate,
 * after addPreferencesFromResource, because every findPreference lookup needs the inflated
 * hierarchy.
 */
package com.dalvetec.painterfull;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.drabelio.sketch.ColorButtonView;
import com.drabelio.sketch.ComingSoonDialog;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.NewFeaturesDialog;
import com.drabelio.sketch.Strings;

public class Preferences extends PreferenceActivity{

	/**
	 * Keys for the default shared preferences. Those passed to findPreference below must match
	 * keys declared in the prefs XML, or the lookup returns null and the next call on it throws a
	 * NullPointerException.
	 */
	public static final String PREF_ROTATE_CANVAS = "PREF_ROTATE_CANVAS";

	public static final String PREF_PEN_MODE = "PREF_PEN_MODE";
	public static final String PREF_DOUBLE_TAP_ZOOM = "PREF_DOUBLE_TAP_ZOOM";
	public static final String PREF_VIBRATE_ON = "PREF_VIBRATE_ON";
	public static final String PREF_SHOW_CHANGES = "PREF_SHOW_CHANGES";
	public static final String PREF_SHOW_COMING = "PREF_SHOW_COMING";
	
	public static final String PREF_PRESSURE_FADE = "PREF_PRESSURE_FADE";
	public static final String PREF_PRESSURE_AMP = "PREF_PRESSURE_AMP";
	public static final String PREF_PRESSURE_MUL = "PREF_PRESSURE_MUL";
	public static final String PREF_PRESSURE_CURVE = "PREF_PRESSURE_CURVE";
	public static final String PREF_PRESSURE_BUFFER = "PREF_PRESSURE_BUFFER";

	public static final String PREF_FINGER_MODE = "PREF_FINGER_MODE";
	public static final String PREF_SPEN_FINGER_MODE = "PREF_SPEN_FINGER_MODE";
	public static final String PREF_VOLUME_MODE = "PREF_VOLUME_MODE";
	public static final String PREF_STYLUS_BUTTON_1_MODE = "PREF_STYLUS_BUTTON_1_MODE";
	public static final String PREF_STYLUS_BUTTON_2_MODE = "PREF_STYLUS_BUTTON_2_MODE";
	
	public static final String PREF_FILTER_BITMAP = "PREF_FILTER_BITMAP";
	public static final String PREF_RATE_APP = "PREF_RATE_APP";
	public static final String PREF_VISIT_DEV = "PREF_VISIT_DEV";
	public static final String PREF_EMAIL_DEV = "PREF_EMAIL_DEV";
	
	public static final String PREF_DOCK_ASKED = "PREF_DOCK_ASKED";
	public static final String PREF_DOCK_OPEN = "PREF_DOCK_OPEN";
	public static final String PREF_HIDE_BOTTOM_BUTTONS = "PREF_HIDE_BOTTOM_BUTTONS";
	public static final String PREF_TRANSLATIONS = "PREF_TRANSLATIONS";
	public static final String PREF_FORCE_ENGLISH = "PREF_FORCE_ENGLISH";
	
	public static final String PREF_DOUBLE_TAP_MODE = "PREF_DOUBLE_TAP_MODE";
	public static final String PREF_LONGPRESS_MODE = "PREF_LONGPRESS_MODE";
	
	public static final String PREF_PLAYBACK_PROJECT = "PREF_PLAYBACK_PROJECT";
	
	/**
	 * Inflates the preference hierarchy, then attaches listeners. Initial titles are built from
	 * the static mode values as they stand when the screen opens, so each value must be a valid
	 * index into its list's entries, or getEntries()[...] throws ArrayIndexOutOfBoundsException.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);

		final ListPreference sweepList = (ListPreference)findPreference("PREF_WHEEL_MODE");
		sweepList.setTitle(Strings.get(R.string.pref_sweep_title) + ": "
				+ sweepList.getEntries()[ColorButtonView.wheelMode]);
		// Replaces the displayed entries with two localized labels, so from here on the wheel mode
		// index is expected to be 0 or 1. setEntries leaves the entry values from the XML
		// unchanged.
		CharSequence[] mapEntries = new CharSequence[2];
		mapEntries[0] = Strings.get(R.string.change_shade);
		mapEntries[1] = Strings.get(R.string.change_opacity);
		sweepList.setEntries(mapEntries);

		sweepList.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					// The new value arrives as the selected entry value string, for example "1".
					// Integer.valueOf turns it into 1, which is stored in the static field,
					// persisted, and used to index the entries for the title. A non-numeric value
					// would throw NumberFormatException.
					public boolean onPreferenceChange(Preference arg0, Object arg1) {
						ColorButtonView.wheelMode = (Integer.valueOf((String)arg1));

						// commit writes synchronously on the UI thread before the title is
						// refreshed. The int goes under the same key as this list.
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor writer = sharedPrefs.edit();
						writer.putInt("PREF_WHEEL_MODE", ColorButtonView.wheelMode);
						writer.commit();

						sweepList.setTitle(Strings.get(R.string.pref_sweep_title) + ": "
								+ sweepList.getEntries()[ColorButtonView.wheelMode]);
						// Returning true accepts the change, so the list's own selection updates
						// too.
						return true;
					}
				}
				);

		// Same parse, store, persist and retitle pattern as the wheel list, here for
		// MainView.doubleTapMode.
		final ListPreference doubleTapList = (ListPreference)findPreference("PREF_DOUBLE_TAP_MODE");
		doubleTapList.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference arg0, Object arg1) {
						MainView.doubleTapMode = (Integer.valueOf((String)arg1));

						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor writer = sharedPrefs.edit();
						writer.putInt("PREF_DOUBLE_TAP_MODE", MainView.doubleTapMode);
						writer.commit();

						doubleTapList.setTitle(Strings.get(R.string.double_tap) + ": "
								+ doubleTapList.getEntries()[MainView.doubleTapMode]);
						return true;
					}
				}
				);
		// Initial title from the current static value; for example, doubleTapMode 2 shows the
		// third entry after the colon.
		doubleTapList.setTitle(Strings.get(R.string.double_tap) + ": "
				+ doubleTapList.getEntries()[MainView.doubleTapMode]);

		// Long-press action list, same pattern, backed by MainView.longPressMode.
		final ListPreference longPressList = (ListPreference)findPreference("PREF_LONGPRESS_MODE");
		longPressList.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference arg0, Object arg1) {
						MainView.longPressMode = (Integer.valueOf((String)arg1));

						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor writer = sharedPrefs.edit();
						writer.putInt("PREF_LONGPRESS_MODE", MainView.longPressMode);
						writer.commit();

						longPressList.setTitle(Strings.get(R.string.long_press) + ": "
								+ longPressList.getEntries()[MainView.longPressMode]);
						return true;
					}
				}
				);
		longPressList.setTitle(Strings.get(R.string.long_press) + ": "
				+ longPressList.getEntries()[MainView.longPressMode]);
		
		// Finger handling list, same pattern, backed by MainView.fingerMode.
		final ListPreference fingerList = (ListPreference)findPreference("PREF_FINGER_MODE");
		fingerList.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference arg0, Object arg1) {
						MainView.fingerMode = (Integer.valueOf((String)arg1));

						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor writer = sharedPrefs.edit();
						writer.putInt("PREF_FINGER_MODE", MainView.fingerMode);
						writer.commit();

						fingerList.setTitle(Strings.get(R.string.finger_treatment) + ": "
								+ fingerList.getEntries()[MainView.fingerMode]);
						return true;
					}
				}
				);
		fingerList.setTitle(Strings.get(R.string.finger_treatment) + ": "
				+ fingerList.getEntries()[MainView.fingerMode]);

		// Volume button list, same pattern, backed by MainView.volumeMode.
		final ListPreference volumeList = (ListPreference)findPreference("PREF_VOLUME_MODE");
		volumeList.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference arg0, Object arg1) {
						MainView.volumeMode = (Integer.valueOf((String)arg1));

						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor writer = sharedPrefs.edit();
						writer.putInt("PREF_VOLUME_MODE", MainView.volumeMode);
						writer.commit();

						volumeList.setTitle(Strings.get(R.string.volume_buttons) + ": "
								+ volumeList.getEntries()[MainView.volumeMode]);
						return true;
					}
				}
				);
		volumeList.setTitle(Strings.get(R.string.volume_buttons) + ": "
				+ volumeList.getEntries()[MainView.volumeMode]);
		
		// First stylus button list, same pattern, backed by MainView.stylusButton1.
		final ListPreference stylus1List = (ListPreference)findPreference("PREF_STYLUS_BUTTON_1_MODE");
		stylus1List.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference arg0, Object arg1) {
						MainView.stylusButton1 = (Integer.valueOf((String)arg1));

						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor writer = sharedPrefs.edit();
						writer.putInt("PREF_STYLUS_BUTTON_1_MODE", MainView.stylusButton1);
						writer.commit();

						stylus1List.setTitle(Strings.get(R.string.stylus_button_1) + ": "
								+ stylus1List.getEntries()[MainView.stylusButton1]);
						return true;
					}
				}
				);
		stylus1List.setTitle(Strings.get(R.string.stylus_button_1) + ": "
				+ stylus1List.getEntries()[MainView.stylusButton1]);
		
		
		// Second stylus button list, same pattern, backed by MainView.stylusButton2.
		final ListPreference stylus2List = (ListPreference)findPreference("PREF_STYLUS_BUTTON_2_MODE");
		stylus2List.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference arg0, Object arg1) {
						MainView.stylusButton2 = (Integer.valueOf((String)arg1));

						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor writer = sharedPrefs.edit();
						writer.putInt("PREF_STYLUS_BUTTON_2_MODE", MainView.stylusButton2);
						writer.commit();

						stylus2List.setTitle(Strings.get(R.string.stylus_button_2) + ": "
								+ stylus2List.getEntries()[MainView.stylusButton2]);
						return true;
					}
				}
				);
		stylus2List.setTitle(Strings.get(R.string.stylus_button_2) + ": "
				+ stylus2List.getEntries()[MainView.stylusButton2]);
		
		// Builds a send intent with a fixed recipient. Its subject names the edition, chosen first
		// by Main.spen and then by Main.lock, followed by the installed versionName. The chooser
		// lets the user pick the sending app.
		Preference email = findPreference(PREF_EMAIL_DEV);
		email.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@example.com"});

				// If the package lookup fails, the subject is left unset, but the intent is still
				// sent with the recipient and an empty body.
				try {
					StringBuilder app = new StringBuilder("");
					if(Main.spen){
						app.append(Main.lock ? "Infinite Painter Free (Galaxy Note)" : "Infinite Painter (Galaxy Note)");
					}
					else{
						app.append(Main.lock ? "Infinite Painter Free" : "Infinite Painter");
					}
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, app.toString() + " (Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + ")");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(emailIntent, null));

				return true;
			}                 
		});

		// Opens the developer web page in whichever app handles a view intent for that URL.
		Preference visit = findPreference(PREF_VISIT_DEV);
		visit.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){
				String url = "http://www.developer-site.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				return true;
			}                 
		});
		
		// Picks the store URI. Flags on Main are tested in order and the first true one picks the
		// branch; inside each branch, Main.lock selects one of two package ids. For example, with
		// the first two flags false and Main.spen true, the third branch is used.
		Preference rate = findPreference(PREF_RATE_APP);
		rate.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){
				// Every branch below assigns uri, so this empty initial value is never used.
				String uri = "";
				if(Main.samsung){
					 uri = (Main.lock ?
					    		"samsungapps://ProductDetail/com.dalvetec.painter" :
					    		"samsungapps://ProductDetail/com.dalvetec.painternote"
					    		);
				}
				else if(Main.amazon){
					 uri = (Main.lock ?
			    		"http://www.amazon.com/gp/mas/dl/android?p=com.dalvetec.painterfree" :
			    		"http://www.amazon.com/gp/mas/dl/android?p=com.dalvetec.painterfull"
			    		);
				}
				else if(Main.spen){
					uri = (Main.lock ?
				    		"market://details?id=com.dalvetec.painter" :
				    		"market://details?id=com.dalvetec.painternote"
				    		);
				}
				else{
					uri = (Main.lock ?
				    		"market://details?id=com.dalvetec.painterfree" :
				    		"market://details?id=com.dalvetec.painterfull"
				    		);
				}
					// If no app can handle the store URI, startActivity throws
					// ActivityNotFoundException, which is caught, and nothing opens.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

				return true;
			}                 
		});

		// Shows the change list in a dialog: a vertical, horizontally centered LinearLayout inside
		// a ScrollView, so long content scrolls within the dialog.
		Preference changes = findPreference(PREF_SHOW_CHANGES);
		changes.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){
				AlertDialog.Builder features = new AlertDialog.Builder(Preferences.this);
				features.setTitle(Strings.get(R.string.pref_changes_title));
				
				ScrollView scroll = new ScrollView(Preferences.this);
				LinearLayout linear = new LinearLayout(Preferences.this);
				LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				linear.setLayoutParams(params_);
				linear.setOrientation(LinearLayout.VERTICAL);
				linear.setGravity(Gravity.CENTER_HORIZONTAL);
				scroll.addView(linear);
				
				// Called after the layout is attached to the scroll view and before setView, so
				// whatever it adds to the layout appears in the dialog.
				NewFeaturesDialog.create(Preferences.this, linear);

				features.setView(scroll);
				// The close handler is empty; a dialog button dismisses the AlertDialog on its
				// own.
				features.setNegativeButton(Strings.get(R.string.close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
			
					}
				});
				features.show();
				return true;
			} 
		});
		// Same dialog construction as the changes item, with the layout handed to
		// ComingSoonDialog.create instead.
		Preference coming = findPreference(PREF_SHOW_COMING);
		coming.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){
				
				AlertDialog.Builder features = new AlertDialog.Builder(Preferences.this);
				features.setTitle(Strings.get(R.string.pref_future_title));
				
				ScrollView scroll = new ScrollView(Preferences.this);
				LinearLayout linear = new LinearLayout(Preferences.this);
				LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				linear.setLayoutParams(params_);
				linear.setOrientation(LinearLayout.VERTICAL);
				linear.setGravity(Gravity.CENTER_HORIZONTAL);
				scroll.addView(linear);
				
				ComingSoonDialog.create(Preferences.this, linear);

				features.setView(scroll);
				features.setNegativeButton(Strings.get(R.string.close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
			
					}
				});
				features.show();
				return true;
			} 
		});
		
		// Opens TranslationManager, which lists the app strings with their current-locale text so
		// the user can submit corrections.
		Preference translate = findPreference(PREF_TRANSLATIONS);
		translate.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){
				Intent i = new Intent(Preferences.this, TranslationManager.class);
				startActivity(i);
				return true;
			} 
		});
		
		CheckBoxPreference forceEn = (CheckBoxPreference)findPreference(PREF_FORCE_ENGLISH);
		forceEn.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue){
				
				return true;
			} 
		});
		
		// On API levels below 14, the pen mode checkbox is shown but disabled, so it can't be
		// toggled and its stored value stays as it is.
		CheckBoxPreference penCheck = (CheckBoxPreference)findPreference(PREF_PEN_MODE);
		if(Build.VERSION.SDK_INT < 14){
			penCheck.setEnabled(false);
		}
	}
}
