/*
 * Lists every string resource of the app with its base text and its text in the current locale,
 * and lets the user submit a corrected translation for any one of them. onCreate reads the
 * R.string fields by reflection and resolves each id twice: through Resources built for an empty
 * locale, then for the previous locale. It hands the resulting pairs to addViews. Tapping a row
 * opens an edit dialog whose submit button starts SendTranslationTask, which posts the change off
 * the UI thread behind a progress dialog.
 */
package com.dalvetec.painterfull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.sketch.Strings;

import custom.utils.Debugger;
import custom.utils.HttpFileUploader;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class TranslationManager extends Activity{

	Resources res;
	
	/**
	 * Runs one submission. The progress dialog shows on the UI thread, the upload runs on a
	 * background thread, then the dialog is dismissed and a toast is shown back on the UI thread.
	 */
	class SendTranslationTask extends AsyncTask<String, Void, Void> {

		ProgressDialog dialog;
		
		protected void onPreExecute(){
			super.onPreExecute();
			
			dialog = ProgressDialog.show(TranslationManager.this, null,
					Strings.get(R.string.please_wait));
		}
		
		/**
		 * Expects five strings in this order: locale, resource name, base text, current
		 * translation, edited text. Passing fewer throws ArrayIndexOutOfBoundsException.
		 */
		protected Void doInBackground(String... strings) {

			String loc = strings[0];
			String name = strings[1];
			String original = strings[2];
			String translated = strings[3];
			String newT = strings[4];
			
			// Nothing is sent when the current text is empty or when the edit left it unchanged; a
			// string with no translation yet (same as the base text) is sent. The toast still shows
			// either way.
			if(translated.length() == 0){
	    		return null;
	    	}
	    	else if(translated.compareTo(newT) == 0){
	    		return null;
	    	}
	    	
	    	// The two arrays are paired by position, so field names and values must stay in the
	    	// same order.
	    	HttpFileUploader uploader = new HttpFileUploader("http://www.developer-site.example/translation.php", "", "");
	    	uploader.sendPosts(
	    			new String[]
	    					{"app", "locale", "name", "original", "oldTranslation", "newTranslation"},
	    			new String[]
	    					{"Infinite Painter", loc, name, original, translated, newT}
	    			);

			return null;
		}
		
		protected void onPostExecute(Void v){
			Debugger.print("Closing");
			dialog.dismiss();
			
			Toast.makeText(TranslationManager.this, R.string.translate_submit_toast, Toast.LENGTH_LONG).show();
		}
    }
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translation_manager);

		// Temporarily switches the configuration locale to an empty Locale, so a Resources built
		// from it resolves the strings without a locale qualifier. The previous locale is put back
		// below.
		res = getResources();
		Configuration conf = res.getConfiguration(); 
		Locale prevLocale = conf.locale;
		conf.locale = new Locale("");
		DisplayMetrics metrics = res.getDisplayMetrics();
		Resources resources = new Resources(getAssets(), metrics, conf); 
		
		List<Translation> translations = new LinkedList<Translation>();
		
		// Reflection over R.string yields every string id. A field whose int read or string lookup
		// throws is skipped. getInt ignores its argument for static fields.
		Field[] fields = R.string.class.getFields();
		for(Field field : fields){
			String name = field.getName();
			try {
				int id = field.getInt(R.string.class);
				translations.add(new Translation(name, id, resources.getString(id)));
			} catch (Exception e) {
				continue;
			}
		}
		
		// A second Resources with the restored locale gives each entry its text as currently
		// shown. For example, under a French locale, original holds the default text and
		// translated holds the French one, or the same default text when no French version exists.
		conf.locale = prevLocale;
		resources = new Resources(getAssets(), metrics, conf); 
		for(Translation t : translations){
			t.setTranslation(resources.getString(t.id));
		}
		
		// loc is the locale's string form, such as "fr_FR", and is sent with each submission.
		addViews((LinearLayout)findViewById(R.id.linear), translations, prevLocale.toString());
		
		Button close = (Button)findViewById(R.id.close_button);
		close.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Rebuilds the list: clears the container, then inflates one row per Translation showing its
	 * base and current text, in list order.
	 */
	private void addViews(LinearLayout linear, List<Translation> translations, final String loc){
		linear.removeAllViews();
		for(final Translation t : translations){
			LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			View item = getLayoutInflater().inflate(R.layout.translation_item, null);
			
			TextView originalTextView = ((TextView)item.findViewById(R.id.original_text));
			originalTextView.setText(t.original);
			TextView translatedTextView = (TextView)item.findViewById(R.id.translated_text);
			translatedTextView.setText(t.translated);
			
			item.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					AlertDialog.Builder alert2 = new AlertDialog.Builder(TranslationManager.this);
					 final EditText input2 = new EditText(TranslationManager.this); 	   
					 // The edit box starts with the current translation, so submitting without
					 // edits sends identical old and new text.
					 input2.setText(t.translated);
					 alert2.setView(input2);
			    	 alert2.setMessage(t.original); 
			    	 alert2.setPositiveButton(Strings.get(R.string.submit), new DialogInterface.OnClickListener() { 
			    	 public void onClick(DialogInterface dialog, int whichButton) { 
			    		 String newT = input2.getText().toString();
			    		 
			    		 // The pre-edit translation is sent alongside the edited text, so
			    		 // doInBackground can skip an unchanged submission.
			    		 new SendTranslationTask().execute(new String[]{loc, t.name, t.original, t.translated, newT});
			    	 }
			    	 });
			    	 alert2.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() { 
			    	 public void onClick(DialogInterface dialog, int whichButton) { 
			    	 dialog.dismiss();
			    	 }
			    	 });
			    	 alert2.setCancelable(true);
			    	 alert2.show();
				}
			});
			
			linear.addView(item, params_);
		}
	}

	/**
	 * One string resource: its R.string field name and id, its base text, and its current-locale
	 * text, which is set later through setTranslation.
	 */
	private class Translation{
		int id;
		String name;
		String original;
		String translated;
		
		public Translation(String name, int id, String original){
			this.name = name;
			this.id = id;
			this.original = original;
		}
		
		public void setTranslation(String translated){
			this.translated = translated;
		}
	}
}
