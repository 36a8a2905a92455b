/*
 * Wires the settings screens to behaviour: static bind methods look up preferences on a given
 * PreferenceScreen by the key constants below and attach click or change listeners. For the
 * gesture and button mode lists, each listener parses the chosen value to an int, writes it into a
 * static mode field on MainView, persists it under the same key with putInt, and rewrites the list
 * title to show the chosen entry. The entry getters read string arrays from Main.res, so that
 * field and the MainView mode fields must be set before a bind method runs. The development
 * bindings build send, view and store intents and show the two feature dialogs handed in by the
 * caller.
 */
package com.dalvetec.infinitestudio.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.NewFeaturesDialog;
import com.dalvetec.infinitestudio.PlannedFeaturesDialog;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;

public class Preferences extends PreferenceActivity {

/**
 * Each constant is the key passed to findPreference, and for the mode lists it is also the
 * SharedPreferences key written with putInt.
 */
public static final String PREF_EMAIL_DEV = "PREF_EMAIL_DEV";
public static final String PREF_SHOW_CHANGES = "PREF_SHOW_CHANGES";
/**
 * The stored key string carries a suffix that the constant's name lacks, so code reading this
 * setting has to use the constant and not the bare name.
 */
public static final String PREF_FORCE_ENGLISH = "PREF_FORCE_ENGLISH_2";
public static final String PREF_TRANSLATIONS = "PREF_TRANSLATIONS";
public static final String PREF_COLOR_PICKER_TYPE = "PREF_COLOR_PICKER_TYPE";
public static final String PREF_COLOR_PICKER_SETUP = "PREF_COLOR_PICKER_SETUP";
public static final String PREF_SHOW_COMING = "PREF_SHOW_COMING";
public static final String PREF_DOUBLE_TAP_MODE = "PREF_DOUBLE_TAP_MODE";
public static final String PREF_DOUBLE_TAP_ZOOM = "PREF_DOUBLE_TAP_ZOOM";

public static final String PREF_LONGPRESS_MODE = "PREF_LONGPRESS_MODE";

public static final String PREF_PRESSURE_CURVE = "PREF_PRESSURE_CURVE";

public static final String PREF_FINGER_MODE = "PREF_FINGER_MODE";
public static final String PREF_VOLUME_MODE = "PREF_VOLUME_MODE";
public static final String PREF_STYLUS_BUTTON_1_MODE = "PREF_STYLUS_BUTTON_1_MODE";
public static final String PREF_STYLUS_BUTTON_2_MODE = "PREF_STYLUS_BUTTON_2_MODE";
public static final String PREF_PEN_MODE = "PREF_PEN_MODE";

public static final String PREF_ROTATE_CANVAS = "PREF_ROTATE_CANVAS";
public static final String PREF_DOCK_OPEN = "PREF_DOCK_OPEN";
public static final String PREF_DOCK_ASKED = "PREF_DOCK_ASKED";

public static final String PREF_WACOM_EXPRESS_KEYS_MODE = "PREF_WACOM_EXPRESS_KEYS_MODE";

public static final String PREF_VIBRATE_ON = "PREF_VIBRATE_ON";
public static final String PREF_HIDE_BOTTOM_BUTTONS = "PREF_HIDE_BOTTOM_BUTTONS";

public static final String PREF_RATE_APP = "PREF_RATE_APP";
public static final String PREF_VISIT_DEV = "PREF_VISIT_DEV";

/**
 * Has no bindings, so the general screen's preferences keep whatever behaviour their declarations
 * give them.
 */
public static void bindGeneralPreferences(final PreferenceScreen preferenceScreen)
{
}

public static void bindInterfacePreferences(final PreferenceScreen preferenceScreen)
{
	// findPreference returns null when the screen lacks this key, so this screen must declare it
	// or the next line throws.
	Preference colorPickerSetup = preferenceScreen.findPreference(PREF_COLOR_PICKER_SETUP);
	colorPickerSetup.setOnPreferenceClickListener(new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference arg0) {
			// Uses the screen's context, so the setup activity starts on top of whichever activity
			// hosts the screen.
			Intent i = new Intent(preferenceScreen.getContext(), ColorPickerSetup.class);
			preferenceScreen.getContext().startActivity(i);
		    return true;
		}
	});
}

public static void bindWorkflowPreferences(final PreferenceScreen preferenceScreen)
{
	// The cast assumes the key names a ListPreference; any other preference type under this key
	// throws ClassCastException.
	final ListPreference doubleTapList = (ListPreference) preferenceScreen.findPreference(PREF_DOUBLE_TAP_MODE);
	// Entries are the labels shown and entry values are the strings handed to onPreferenceChange;
	// the two arrays must line up by position.
	doubleTapList.setEntries(getDoubleTapEntries());
	doubleTapList.setEntryValues(getDoubleTapEntryValues());
	doubleTapList.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
	{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			// The list passes its value as a String, and Integer.valueOf throws
			// NumberFormatException on a non-numeric value. The parsed int is then used as an
			// index into the entries, so value n must sit at position n: a chosen value "2" gives
			// a title of the double-tap label, ": " and entries[2].
			MainView.doubleTapMode = Integer.valueOf((String) newValue);
			SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( preferenceScreen.getContext() );
			SharedPreferences.Editor edit = prefs.edit();
			// The value is stored with putInt. The list itself stores nothing (the mode lists are
			// declared persistent="false"), so the key holds only this int for its readers.
			edit.putInt(PREF_DOUBLE_TAP_MODE, MainView.doubleTapMode);
			// commit writes synchronously, so the int is stored before the title is updated and
			// the listener returns.
			edit.commit();
			doubleTapList.setTitle(Strings.get(R.string.double_tap)+": "+doubleTapList.getEntries()[MainView.doubleTapMode]);
			return true;
		}	
	});
	// Sets the title once at bind time from the value already in MainView, so doubleTapMode must
	// be loaded first; a value outside the entries range throws here.
	doubleTapList.setTitle(Strings.get(R.string.double_tap)+": "+doubleTapList.getEntries()[MainView.doubleTapMode]);
	
	// The long-press list shares the gesture arrays with double-tap, so both offer the same options.
	final ListPreference longPress = (ListPreference) preferenceScreen.findPreference(PREF_LONGPRESS_MODE);
	longPress.setEntries(getLongpressEntries());
	longPress.setEntryValues(getLongpressEntryValues());
	longPress.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
	{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			MainView.longPressMode = Integer.valueOf((String) newValue);
			SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( preferenceScreen.getContext() );
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt(PREF_LONGPRESS_MODE, MainView.longPressMode);
			edit.commit();
			// Same value-as-index rule as double tap: longPressMode must be a valid position in
			// the gesture entries.
			longPress.setTitle(Strings.get(R.string.long_press)+": "+longPress.getEntries()[MainView.longPressMode]);
			return true;
		}	
	});
	longPress.setTitle(Strings.get(R.string.long_press)+": "+longPress.getEntries()[MainView.longPressMode]);
	
	final ListPreference fingerList = (ListPreference) preferenceScreen.findPreference(PREF_FINGER_MODE);
	// The finger, stylus-button and express-key lists are null-checked, so a screen may omit them;
	// the double-tap, long-press and volume lists and the pen checkbox are not checked, so those
	// keys must be present.
	if(fingerList != null)
	{
		fingerList.setEntries(getFingerEntries());
		fingerList.setEntryValues(getFingerEntryValues());
		fingerList.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				MainView.fingerMode = Integer.valueOf((String) newValue);
				SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( preferenceScreen.getContext() );
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt(PREF_FINGER_MODE, MainView.fingerMode);
				edit.commit();
				fingerList.setTitle(Strings.get(R.string.finger_treatment)+": "+fingerList.getEntries()[MainView.fingerMode]);
				return true;
			}	
		});
		fingerList.setTitle(Strings.get(R.string.finger_treatment)+": "+fingerList.getEntries()[MainView.fingerMode]);
	}
	
	final ListPreference volumeList = (ListPreference) preferenceScreen.findPreference(PREF_VOLUME_MODE);
	volumeList.setEntries(getVolumeEntries());
	volumeList.setEntryValues(getVolumeEntryValues());
	volumeList.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
	{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			MainView.volumeMode = Integer.valueOf((String) newValue);
			SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( preferenceScreen.getContext() );
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt(PREF_VOLUME_MODE, MainView.volumeMode);
			edit.commit();
			volumeList.setTitle(Strings.get(R.string.volume_buttons)+": "+volumeList.getEntries()[MainView.volumeMode]);
			return true;
		}	
	});
	// Bind-time title for the volume list, read from MainView.volumeMode with the same index rule.
	volumeList.setTitle(Strings.get(R.string.volume_buttons)+": "+volumeList.getEntries()[MainView.volumeMode]);
	
	final ListPreference stylus1List = (ListPreference)preferenceScreen.findPreference(PREF_STYLUS_BUTTON_1_MODE);
	if(stylus1List != null)
	{
		stylus1List.setEntries(getStylusButton1Entries());
		stylus1List.setEntryValues(getStylusButton1EntryValues());
		stylus1List.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				MainView.stylusButton1 = Integer.valueOf((String) newValue);
				SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( preferenceScreen.getContext() );
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt(PREF_STYLUS_BUTTON_1_MODE, MainView.stylusButton1);
				edit.commit();
				stylus1List.setTitle(Strings.get(R.string.stylus_button_1)+": "+stylus1List.getEntries()[MainView.stylusButton1]);
				return true;
			}
		});
		stylus1List.setTitle(Strings.get(R.string.stylus_button_1)+": "+stylus1List.getEntries()[MainView.stylusButton1]);
	}
	
	final ListPreference stylus2List = (ListPreference)preferenceScreen.findPreference(PREF_STYLUS_BUTTON_2_MODE);
	if(stylus2List != null)
	{
		stylus2List.setEntries(getStylusButton2Entries());
		stylus2List.setEntryValues(getStylusButton2EntryValues());
		stylus2List.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				MainView.stylusButton2 = Integer.valueOf((String) newValue);
				SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( preferenceScreen.getContext() );
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt(PREF_STYLUS_BUTTON_2_MODE, MainView.stylusButton2);
				edit.commit();
				stylus2List.setTitle(Strings.get(R.string.stylus_button_2)+": "+stylus2List.getEntries()[MainView.stylusButton2]);
				return true;
			}
		});
		stylus2List.setTitle(Strings.get(R.string.stylus_button_2)+": "+stylus2List.getEntries()[MainView.stylusButton2]);
	}
	
	// No listener is attached here; below API 14 the checkbox is only disabled, so it still shows
	// on the screen.
	CheckBoxPreference penCheck = (CheckBoxPreference)preferenceScreen.findPreference(PREF_PEN_MODE);
	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) penCheck.setEnabled(false);
	
	final ListPreference expressList = (ListPreference)preferenceScreen.findPreference(PREF_WACOM_EXPRESS_KEYS_MODE);
	if(expressList != null)
	{
		// Reuses the volume-button arrays, so the express-key list offers the same options and
		// follows the same position rule as the volume list.
		expressList.setEntries(getVolumeEntries());
		expressList.setEntryValues(getVolumeEntryValues());
		expressList.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				MainView.expressKeysMode = Integer.valueOf((String) newValue);
				SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( preferenceScreen.getContext() );
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt(PREF_WACOM_EXPRESS_KEYS_MODE, MainView.expressKeysMode);
				edit.commit();
				expressList.setTitle(Strings.get(R.string.express_keys)+": "+expressList.getEntries()[MainView.expressKeysMode]);
				return true;
			}	
		});
		expressList.setTitle(Strings.get(R.string.express_keys)+": "+expressList.getEntries()[MainView.expressKeysMode]);
	}
}

public static CharSequence [] getDoubleTapEntries()
{
	// Each getter reads a fresh array from Main.res; getStringArray returns String[], which is
	// handed back as CharSequence[] for ListPreference.
	return Main.res.getStringArray(R.array.gestureArray);
}
public static CharSequence [] getDoubleTapEntryValues()
{
	return Main.res.getStringArray(R.array.gestureValuesArray);
}
public static CharSequence [] getLongpressEntries()
{
	return Main.res.getStringArray(R.array.gestureArray);
}
public static CharSequence [] getLongpressEntryValues()
{
	return Main.res.getStringArray(R.array.gestureValuesArray);
}

public static CharSequence[] getVolumeEntries()
{
	return Main.res.getStringArray(R.array.volumeArray);
}

public static CharSequence[] getVolumeEntryValues()
{
	return Main.res.getStringArray(R.array.volumeValuesArray);
}

public static CharSequence[] getStylusButton1Entries()
{
	return Main.res.getStringArray(R.array.stylusButton1Array);
}

public static CharSequence[] getStylusButton1EntryValues()
{
	return Main.res.getStringArray(R.array.stylusButton1ValuesArray);
}

public static CharSequence[] getStylusButton2Entries()
{
	return Main.res.getStringArray(R.array.stylusButton2Array);
}

public static CharSequence[] getStylusButton2EntryValues()
{
	return Main.res.getStringArray(R.array.stylusButton2ValuesArray);
}

public static CharSequence[] getFingerEntries()
{
	return Main.res.getStringArray(R.array.fingerArray);
}

public static CharSequence[] getFingerEntryValues()
{
	return Main.res.getStringArray(R.array.fingerValuesArray);
}

public static void bindLanguagePreferences(final PreferenceScreen preferenceScreen)
{
	final CheckBoxPreference forceEn = (CheckBoxPreference)preferenceScreen.findPreference(PREF_FORCE_ENGLISH);
	forceEn.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
	{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			// onPreferenceChange runs before the checkbox stores newValue, so isChecked() still
			// reports the old state: the notice appears when the box goes from checked to
			// unchecked, and not when it is being checked.
			if(forceEn.isChecked())
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(preferenceScreen.getContext());
				// The message is a fixed literal and not a string resource, so it shows in this
				// text whatever the locale.
				alert.setMessage("We are constantly improving our support for other languages, but we are not perfect. Please let us know if there are any errors in your language. We appreciate your understanding.");
				alert.setPositiveButton(Strings.get(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					dialog.dismiss();
				}
				});
				alert.show();
			}
			// Returning true lets the checkbox store the new value whether or not the notice was
			// shown.
			return true;
		}
	});
}

public static void bindDevelopmentPreferences(final PreferenceScreen preferenceScreen, final NewFeaturesDialog newFeaturesDialog, final PlannedFeaturesDialog plannedFeaturesDialog)
{
	// The email, visit, rate, changes and coming preferences are not null-checked, so the
	// development screen must declare all five keys.
	Preference email = preferenceScreen.findPreference(PREF_EMAIL_DEV);
	email.setOnPreferenceClickListener(new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference arg0) {
			// ACTION_SEND with the recipient in EXTRA_EMAIL; it is wrapped in a chooser below so
			// the user picks the app that sends it.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "help@developer.example" });
			/** Adding app name, and any additional information about version number */
			try 
			{
				String appName = Strings.get(R.string.app_name);
				StringBuilder app = new StringBuilder(appName);
				// The flags append in a fixed order and can stack: with lock and amazon both set,
				// the subject starts with the app name, then " Free", then the store suffix.
				if(Main.lock) app.append(" Free");
				if(Main.spen) app.append(" (Galaxy Note Version)");
				if(Main.amazon) app.append(" from Amazon");
				if(Main.samsung) app.append(" from Samsung Apps");
				// If the package lookup throws, the exception skips this putExtra, so the message
				// goes out with no subject at all rather than a subject without the version.
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						app.toString() + ", Version "
								+ preferenceScreen.getContext().getPackageManager().getPackageInfo(preferenceScreen.getContext().getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");
			// A null chooser title leaves the platform's default heading in place.
			preferenceScreen.getContext().startActivity(Intent.createChooser(emailIntent, null));
		    return true;
		}
	});
	
	Preference visit = preferenceScreen.findPreference(PREF_VISIT_DEV);
	visit.setOnPreferenceClickListener(new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference arg0)
		{
			final String url = "http://www.developer.example";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			preferenceScreen.getContext().startActivity(i);
			return true;
		}
	});
	
	Preference rate = preferenceScreen.findPreference(PREF_RATE_APP);
	rate.setOnPreferenceClickListener(new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference arg0)
		{
			try {
				// Looking up the app's own package returns that same name; the lookup is what can
				// raise NameNotFoundException.
				final String packageName = preferenceScreen.getContext().getPackageManager().getPackageInfo(preferenceScreen.getContext().getPackageName(), 0).packageName;
				String uri;
				// The store flags are checked in order, so if samsung and amazon are both set the
				// samsung URI is used; with neither, the market: scheme is used.
				if(Main.samsung) uri = "samsungapps://ProductDetail/"+packageName;
				else if(Main.amazon) uri = "http://www.amazon.com/gp/mas/dl/android?p="+packageName;
				else uri = "market://details?id="+packageName;
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(uri));
				preferenceScreen.getContext().startActivity(i);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
	});
	
	Preference changes = preferenceScreen.findPreference(PREF_SHOW_CHANGES);
	changes.setOnPreferenceClickListener(new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference arg0)
		{
			// The dialog instances come from the caller and are shown with the screen's context at
			// click time.
			newFeaturesDialog.show(preferenceScreen.getContext());
			return true;
		}
	});
	
	Preference coming = preferenceScreen.findPreference(PREF_SHOW_COMING);
	coming.setOnPreferenceClickListener(new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference arg0)
		{
			plannedFeaturesDialog.show(preferenceScreen.getContext());
			return true;
		}
	});
}

}
