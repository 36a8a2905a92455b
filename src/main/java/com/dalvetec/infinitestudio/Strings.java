/*
 * Holds the app's Resources for static string lookup and applies a locale chosen by a stored
 * preference. init must run before get, since get reads the Resources that init stores. The first
 * locale seen is kept in prevLocale, so turning the preference off later restores that locale
 * rather than the one init last forced.
 */
package com.dalvetec.infinitestudio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Strings {

	private static boolean forceEnglish = true;
	private static List<String> corrected = new LinkedList<String>();
	private static Locale prevLocale;
	private static Resources res;

	public static String get(int id) {
		return res.getString(id);
	}

	public static void init(Context context) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		forceEnglish = prefs.getBoolean("PREF_FORCE_ENGLISH_2", true);

		res = context.getResources();
		Configuration conf = res.getConfiguration();
		if(prevLocale == null) {
			prevLocale = conf.locale;
		}

		Locale locale = null;
		if(forceEnglish) {
			locale = new Locale("");
		} else
			locale = prevLocale;
		Locale.setDefault(locale);
		// The new Configuration carries only the chosen locale when it is applied to the shared
		// Resources.
		Configuration appConfig = new Configuration();
		appConfig.locale = locale;
		res.updateConfiguration(appConfig, res.getDisplayMetrics());

	}
	
}
