/*
 * Keeps a static Resources for string lookup and switches the app locale by a stored preference;
 * init must run before get, or res is still null.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Strings {

    public static String get(int id) {
        return res.getString(id);
    }

    private static Locale prevLocale;
    private static Resources res;
    private static boolean forceEnglish = true;

    public static void init(Context context){
        forceEnglish = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_FORCE_ENGLISH", false);
        res = context.getResources();
        Configuration conf = res.getConfiguration();
        // The locale seen on the first init is kept, so a later init with the preference off
        // restores it.
        if(prevLocale==null){
            prevLocale = conf.locale;
        }

        Locale locale;
        if(forceEnglish){
            locale = new Locale("");
        } else {
            locale = prevLocale;
        }
        // Both the JVM default and the resources configuration change, so later lookups use the
        // chosen locale.
        Locale.setDefault(locale);
        Configuration config = new android.content.res.Configuration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private static List<String> corrected = new LinkedList<String>();

}
