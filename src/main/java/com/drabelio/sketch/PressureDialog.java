/*
 * Shows a dialog for tuning pen-pressure response, with a live PressureView preview and three seek
 * bars. Each bar writes one static field of Pressure (amp, mul or buffer), saves it to the default
 * SharedPreferences with commit, and invalidates the preview so the curve redraws with the new
 * value. Stored values are read before the bars are set up, so the dialog opens at the last saved
 * settings. The static fields are overwritten on each call to show.
 */
package com.drabelio.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetec.painterfull.R;

public class PressureDialog {

	public static final int CLOSE = 0;

	private static Context context;
	private static LinearLayout linear;
	private static SharedPreferences prefs;

	public static void show(Activity activity) {

		context = activity.getBaseContext();

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		RelativeLayout items = (RelativeLayout) activity.getLayoutInflater()
				.inflate(R.layout.pressure_dialog, null);

		// prefs is kept in a static field because the seek bar listeners below write through it
		// after show has returned.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		linear = (LinearLayout) items.findViewById(R.id.press_linear);
		int dp = 10; // margin in dips
		float d = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. at density 2.0 the
		// margin is 10 * 2.0 + 0.5 = 20.5, giving 20 px.
		int px = (int) (dp * d + 0.5f); // margin in pixels
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, px, 0, px);

		final PressureView pressView = new PressureView(
				context);
		// Index 1 places the preview after the first child of press_linear.
		linear.addView(pressView, 1, lp);

		Pressure.amp = prefs.getInt("PREF_PRESSURE_AMP", 3);
		final TextView ampSeekVal = (TextView) items
				.findViewById(R.id.press_amp_value);
		final SeekBar ampSeek = (SeekBar) items.findViewById(R.id.amp_seek);
		ampSeek.setMax(100);
		ampSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Integer division maps progress 0..100 to amp 0..10, e.g. progress 37 gives amp
				// 3, and the label then shows 30.
				Pressure.amp = progress / 10;
				ampSeekVal.setText("" + Pressure.amp * 10);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("PREF_PRESSURE_AMP", Pressure.amp);
				edit.commit();
				pressView.invalidate();
			}

		});
		// The listener is attached before setProgress, so that setting the initial progress can
		// run it and fill in the label; a stored amp of 3 becomes progress 30.
		ampSeek.setProgress(Pressure.amp * 10);

		Pressure.mul = prefs.getInt("PREF_PRESSURE_MUL", 3);
		final TextView mulSeekVal = (TextView) items
				.findViewById(R.id.press_mul_value);
		final SeekBar mulSeek = (SeekBar) items.findViewById(R.id.mul_seek);
		mulSeek.setMax(100);
		mulSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// mul takes the raw progress, 0..100.
				Pressure.mul = progress;
				mulSeekVal.setText("" + Pressure.mul);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("PREF_PRESSURE_MUL", Pressure.mul);
				edit.commit();
				pressView.invalidate();
			}

		});
		mulSeek.setProgress(Pressure.mul);

		Pressure.buffer = prefs.getFloat("PREF_PRESSURE_BUFFER", 10);
		final TextView bufSeekVal = (TextView) items
				.findViewById(R.id.press_buf_value);
		final SeekBar bufSeek = (SeekBar) items.findViewById(R.id.buf_seek);
		bufSeek.setMax(39);
		bufSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The +1 offset with max 39 keeps buffer in 1..40, so PressureView never divides
				// by zero when it divides by buffer.
				Pressure.buffer = progress + 1;
				bufSeekVal.setText("" + Pressure.buffer);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putFloat("PREF_PRESSURE_BUFFER", Pressure.buffer);
				edit.commit();
				pressView.invalidate();
			}

		});
		// This reverses the +1 offset: the default buffer of 10 maps to progress 9.
		bufSeek.setProgress((int) (Pressure.buffer - 1));

		alert.setView(items);

		alert.setNegativeButton(Strings.get(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		alert.setCancelable(true);

		alert.show();

	}

}
