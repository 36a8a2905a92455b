/*
 * Lists every app string with its base text beside the text for the current locale, and lets the
 * user propose a new translation, which is posted to a server in the background. onCreate reads
 * string ids by reflection over R.string and resolves each one twice: first with a Resources built
 * for the empty locale, then with one built for the previous locale. The results fill Translation
 * records, and addViews turns them into rows. Tapping a row opens an edit dialog. Submitting
 * starts SendTranslationTask, which shows a progress dialog, posts the change and then shows a
 * toast.
 */
package com.dalvetec.infinitestudio.settings;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.HttpFileUploader;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class TranslationManager extends Activity
{
    /**
     * The activity's resources; onCreate sets the locale on the Configuration it gets from them
     * and puts the earlier locale back before the second lookup.
     */
    Resources res;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translation_manager);

        res = getResources();
        Configuration conf = res.getConfiguration();
        Locale prevLocale = conf.locale;
        // The Resources built next with this locale give the "original" column; prevLocale is kept
        // so it can be restored below.
        conf.locale = new Locale("");
        DisplayMetrics metrics = res.getDisplayMetrics();
        Resources resources = new Resources(getAssets(), metrics, conf);
        List<Translation> translations = new LinkedList<Translation>();

        // Reflection over R.string's public fields yields each string resource's name and int id.
        // The empty catch silently drops any field whose getInt or lookup throws, so that string
        // gets no row.
        Field[] fields = R.string.class.getFields();
        for (Field field : fields)
        {
            String name = field.getName();
            try
            {
                int resId = field.getInt(R.string.class);
                // The name is kept for the upload, and the id is kept for the second lookup in the
                // current locale.
                translations.add(new Translation(name, resId, resources.getString(resId)));
            }
            catch (Exception e){}
        }
        // The saved locale is restored and a new Resources is built from it. The second pass then
        // fills each record's translated text with what the user currently sees.
        conf.locale = prevLocale;
        resources = new Resources(getAssets(), metrics, conf);
        for (Translation t : translations)
        {
            t.setTranslation(resources.getString(t.id));
        }
        // prevLocale.toString() gives the locale code sent with each submission; for example, a
        // French (France) locale yields "fr_FR".
        addViews((LinearLayout)findViewById(R.id.linear), translations, prevLocale.toString());
    }

    /**
     * Clears the container, then inflates one full-width row per Translation in list order. Each
     * row's click listener captures its own Translation and the locale string for the edit dialog.
     */
    private void addViews(LinearLayout linear, List<Translation> translations, String loc)
    {
        linear.removeAllViews();
        for (final Translation t : translations)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The row is inflated with no parent; the params passed to addView at the end of the
            // loop set its size.
            View item = this.getLayoutInflater().inflate(R.layout.translation_item, null);
            TextView originalTextView = (TextView)item.findViewById(R.id.original_text);
            originalTextView.setText(t.original);
            TextView translatedTextView = (TextView)item.findViewById(R.id.translated_text);
            translatedTextView.setText(t.translated);
            item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The dialog shows the original as its message and an editor pre-filled with
                    // the current translation. Cancel dismisses it, and it is also cancelable by
                    // back or an outside touch.
                    AlertDialog.Builder alert = new AlertDialog.Builder(TranslationManager.this);
                    final EditText input = new EditText(TranslationManager.this);
                    input.setText(t.translated);
                    alert.setView(input);
                    alert.setMessage(t.original);
                    alert.setPositiveButton(Strings.get(R.string.submit), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            String newT = input.getText().toString();
                            // Arguments are positional: doInBackground reads strings[0] to
                            // strings[4] in this exact order (locale, name, original, current
                            // text, new text), so any change here must be matched there.
                            new SendTranslationTask().execute(loc, t.name, t.original, t.translated, newT);
                        }
                    });
                    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                        }
                    });
                    alert.setCancelable(true);
                    alert.show();
                }
            });
            linear.addView(item, params);
        }
    }

    /**
     * Runs one submission. onPreExecute shows a progress dialog on the UI thread, doInBackground
     * posts off the main thread, and onPostExecute closes that same dialog through the shared
     * field and shows a toast.
     */
    class SendTranslationTask extends AsyncTask<String, Void, Void>
    {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = ProgressDialog.show(TranslationManager.this, null, Strings.get(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(String... strings)
        {
            String loc = strings[0];
            String name = strings[1];
            String original = strings[2];
            String translated = strings[3];
            String newT = strings[4];
            // The upload happens only when the current text is not empty and the new text differs
            // from it, so a string with no translation yet (its current text is the base text) is
            // sent too. Otherwise nothing is sent, but the toast still shows.
            if (translated.length() != 0 && translated.compareTo(newT) != 0)
            {
                // The server base comes from the "translation.server" system property, falling
                // back to the built-in host, and "/translation.php" is appended to it.
                HttpFileUploader uploader = new HttpFileUploader(System.getProperty("translation.server", "http://www.translations.example") + "/translation.php", "", "");
                // Field names and values are parallel arrays matched by index; the first value is
                // a fixed app label, and the rest are the five task arguments.
                uploader.sendPosts(new String[]{"app", "locale", "name", "original", "oldTranslation", "newTranslation"}, new String[]{"Infinite Painter", loc, name, original, translated, newT});
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            Debugger.print("Closing");
            // Runs on the UI thread after doInBackground returns and closes the dialog created in
            // onPreExecute.
            dialog.dismiss();
            Toast.makeText(TranslationManager.this, R.string.translate_submit_toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One string resource. The name and id come from reflection and the original from the first
     * lookup. translated stays null until setTranslation fills it during the second pass.
     */
    private class Translation
    {
        String name;
        int id;
        String original;
        String translated;

        public Translation(String name, int id, String original)
        {
            this.name = name;
            this.id = id;
            this.original = original;
        }

        public void setTranslation(String translated)
        {
            this.translated = translated;
        }
    }
}
