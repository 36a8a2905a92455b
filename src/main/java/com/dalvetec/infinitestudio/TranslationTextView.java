/*
 * A TextView whose text the user can replace with a long press; the replacement is remembered and
 * reported to a translation server. At construction the initial text becomes a key into the
 * default SharedPreferences, and any stored override replaces what is displayed. Confirming the
 * edit dialog saves the new text under that key, starts SendTranslationTask in the background and
 * shows the new text.
 */
package com.dalvetec.infinitestudio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetec.infinitestudio.utils.HttpFileUploader;

import java.util.Locale;

public class TranslationTextView extends TextView {

	public static final String PREF_BASE = "PREF_TRANSLATION_TEXTVIEW_";

	private CharSequence originalText = null;
	private CharSequence newText = null;

	public TranslationTextView(Context context) {
		super(context);
		init(context);
	}

	public TranslationTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TranslationTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}


	private void init(Context context) {

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The text present at construction is the lookup key; later setText calls do not change
		// the key.
		originalText = getText();

		newText = prefs.getString(PREF_BASE + originalText, null);
		if(newText != null)
			setText(newText);

		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
				final EditText input = new EditText(getContext());
				if(newText == null)
					input.setText(originalText);
				else
					input.setText(newText);
				alert.setView(input);
				alert.setMessage("What would you like to change " + originalText + " to:");
				// Button labels come from Strings, so Strings.init must have run first.
				alert.setPositiveButton(Strings.get(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString().trim();
						// Empty or whitespace-only input is ignored, leaving the current text and
						// the stored preference unchanged.
						if(value.compareTo("") != 0) {

							// The previous text reported is the last override, or the original
							// text when no override was stored.
							String prevString = newText == null ? null : newText.toString();
							if(prevString == null || prevString.length() == 0)
								prevString = originalText.toString();

							newText = value;
							prefs.edit().putString(PREF_BASE + originalText, newText.toString()).commit();

							sendTranslation(prevString);
							setText(newText);

							invalidate();
						}
					}

					private void sendTranslation(String prevString) {
						Resources res = getResources();
						Configuration conf = res.getConfiguration();
						Locale prevLocale = conf.locale;

						// Arguments are positional and must match the order doInBackground reads
						// them in: locale, app name, original text, previous text, new text.
						new SendTranslationTask().execute(
								prevLocale.toString(),
								res.getString(R.string.app_name),
								originalText.toString(),
								prevString,
								newText.toString());
					}
				});
				alert.setNegativeButton(Strings.get(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				alert.show();

				return true;
			}
		});

	}



	class SendTranslationTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... strings) {

			String loc = strings[0];
			String app = strings[1];
			String name = strings[2];
			String originalText = strings[3];
			String newText = strings[4];

			// Nothing is sent when the new text equals the original key, equals the previous text,
			// or is empty; the local originalText here is the previous text passed as the fourth
			// argument, not the field.
			if(name.compareTo(newText) == 0) return null;

			if(newText.length() == 0 || originalText.compareTo(newText) == 0)
				return null;

			// The base address comes from the translation.server system property, with a built-in
			// default, and the five form field names are posted in the same order as their values.
			HttpFileUploader ut = new HttpFileUploader(
					System.getProperty("translation.server", "http://translations.example") + "/translation.php",
					"",
					"");
			ut.sendPosts(new String[]{
					"app",
					"locale",
					"original",
					"oldTranslation",
					"newTranslation"},
					new String[]{
					app,
					loc,
					name,
					originalText,
					newText});

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {

		}
	}

}
