package com.dalvetec.infinitestudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.StubServer;

/** A suggested translation is posted to translation.php (the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class WebTranslationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void longPressRenamesTheLabelAndPostsTheTranslation() throws Exception {
		StubServer server = StubServer.startAndPoint(tmp.getRoot());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Strings.init(activity);
		TranslationTextView label = new TranslationTextView(activity,
			Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Finger").build());
		activity.setContentView(label);

		label.performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Dedo");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Dedo", label.getText().toString());

		File kept = new File(tmp.getRoot(), "translations.txt");
		for (int i = 0; i < 200 && !kept.exists(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		server.stop();
		assertEquals("{\"app\":\"" + activity.getString(R.string.app_name) + "\",\"locale\":\"" + activity.getResources().getConfiguration().locale
			+ "\",\"original\":\"Finger\",\"oldTranslation\":\"Finger\",\"newTranslation\":\"Dedo\"}\n", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
	}
}
