/*
 * Keeps an ordered, duplicate-free list of ARGB colors, stores it in binary form, builds rows of
 * colour buttons and snaps any colour to a close member. save writes a 4-byte count followed by
 * one 4-byte int per colour. load reads the same layout and passes each colour through add, which
 * drops duplicates. The picker-based getLayout lets the user pick, replace or remove colours and
 * rebuilds its container after each edit; the listener-based getLayout only attaches the listeners
 * the caller passes in.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetec.painterfull.Main;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class Swatch {

	/**
	 * Insertion order is the button order; add keeps entries unique.
	 */
	List<Integer> colors = new LinkedList<Integer>();

	public Swatch() {

	}

	/**
	 * The given list is stored as is, so later changes made through either reference are shared.
	 */
	public Swatch(List<Integer> colors) {
		this.colors = colors;
	}

	public void add(int color) {
		if (!has(color))
			colors.add(color);
	}

	public void clear() {
		this.colors.clear();
	}

	public void save(FileOutputStream fos) throws IOException {
		// ByteBuffer is big-endian by default, so a count of 2 is written as bytes 00 00 00 02.
		fos.write(ByteBuffer.allocate(4).putInt(colors.size()).array());
		for (int i : colors)
			fos.write(ByteBuffer.allocate(4).putInt(i).array());
	}

	public static Swatch load(BufferedInputStream bis) throws IOException {
		Swatch swatch = new Swatch();
		// read color count
		ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[4]);
		int read = bis.read();
		byteBuffer.put((byte) read);
		// An empty stream yields an empty swatch instead of an error.
		if (read != -1) {
			for (int q = 1; q < 4; q++)
				byteBuffer.put((byte) bis.read());
			byteBuffer.rewind();
			int count = byteBuffer.getInt();
			// read colors
			for (int i = 0; i < count; i++) {
				// A fresh buffer is needed for each colour, because after getInt the previous one
				// is positioned at its end.
				byteBuffer = ByteBuffer.wrap(new byte[4]);
				read = bis.read();
				byteBuffer.put((byte) read);
				// Reading stops early if the stream ends before a colour's first byte; the colours
				// read so far are kept.
				if (read == -1)
					break;
				for (int q = 1; q < 4; q++)
					byteBuffer.put((byte) bis.read());
				byteBuffer.rewind();
				// Duplicate colours in the file are skipped by add.
				swatch.add(byteBuffer.getInt());
			}
		}
		return swatch;
	}

	public View getLayout(final Context context,
			final SquareColorPicker picker,
			final RelativeLayout swatchContainer) {
		// The container is emptied first; the edit handlers below add the returned view back into
		// it.
		swatchContainer.removeAllViews();
		LinearLayout layout = new LinearLayout(context);
		if (colors.isEmpty()) {
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					5, Main.res.getDisplayMetrics());
			layout.setPadding(p, p, p, p);
			TextView textView = new TextView(context);
			textView.setText("Add colors to create a swatch.");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			layout.addView(textView);
		} else {
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					5, Main.res.getDisplayMetrics());
			layout.setPadding(p, p, p, p);
			for (int i = 0; i < colors.size(); i++) {
				// Each button captures its own index, so an edit acts on the position the colour
				// had when this layout was built. Every edit rebuilds the layout, which keeps the
				// indices current.
				final int index = i;
				final int color = colors.get(i);
				RoundedColorButton temp = new RoundedColorButton(context);
				// Edge buttons get distinct direction values: 1 when the button is alone, 3 for
				// the first, 5 for the last. Middle buttons keep the default.
				if (colors.size() == 1)
					temp.setDirection(1);
				else if (i == 0)
					temp.setDirection(3);
				else if (i == colors.size() - 1)
					temp.setDirection(5);
				// MATCH_PARENT width with weight 1 makes all buttons share the row equally.
				temp.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				if (picker != null) {
					temp.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							picker.update(color);
						}
					});
					temp.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							final CharSequence[] items = {
									"Replace Color", "Remove Color"
							};
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setTitle("Options");
							builder.setItems(
									items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int item) {
											switch (item) {
											case 0:
												colors.remove(index);
												// Replace removes the colour and inserts the
												// picker's current colour at the same index, keeping
												// the order. It bypasses add, so the new colour can
												// duplicate another entry.
												colors.add(index,
														picker.getColor());
												swatchContainer
														.removeAllViews();
												swatchContainer
														.addView(getLayout(
																context,
																picker,
																swatchContainer));
												break;
											case 1:
												colors.remove(index);
												swatchContainer
														.removeAllViews();
												swatchContainer
														.addView(getLayout(
																context,
																picker,
																swatchContainer));
												break;
											}
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
							// Returning true consumes the long press.
							return true;
						}
					});
				}
				temp.setBackgroundColor(color);
				layout.addView(temp);
			}
		}
		return layout;
	}

	public View getLayout(Context context,
			View.OnClickListener onClickListener,
			View.OnLongClickListener onLongClickListener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				5, Main.res.getDisplayMetrics());
		layout.setPadding(p, p, p, p);
		for (int i = 0; i < colors.size(); i++) {
			final int color = colors.get(i);
			RoundedColorButton temp = new RoundedColorButton(context);
			if (colors.size() == 1)
				temp.setDirection(1);
			else if (i == 0)
				temp.setDirection(3);
			else if (i == colors.size() - 1)
				temp.setDirection(5);
			temp.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			temp.setOnClickListener(onClickListener);
			temp.setOnLongClickListener(onLongClickListener);
			temp.setBackgroundColor(color);
			layout.addView(temp);
		}
		return layout;
	}

	/**
	 * Locks both this swatch and the list while scanning.
	 */
	public synchronized boolean has(int color) {
		synchronized (colors) {
			for (int i : colors)
				if (i == color)
					return true;
			return false;
		}
	}

	public int snap(int color) {
		int result = color;
		float best = -1;
		for (int swatchColor : colors) {
			int r0 = Color.red(color);
			int g0 = Color.green(color);
			int b0 = Color.blue(color);

			int r1 = Color.red(swatchColor);
			int g1 = Color.green(swatchColor);
			int b1 = Color.blue(swatchColor);

			// Plain Euclidean distance in RGB that ignores alpha. For example, (100,100,100)
			// against (105,103,100) gives sqrt(25+9+0) ≈ 5.83.
			float distance = (float) (Math.sqrt(Math.pow(r0 - r1, 2)
					+ Math.pow(g0 - g1, 2) + Math.pow(b0 - b1, 2)));

			if (best == -1 || distance < best) {
				best = distance;
				result = swatchColor;
			}
		}
		// Only a match closer than 10 snaps. An empty swatch, or a nearest colour at distance 10
		// or more, returns the input unchanged. So the 5.83 example snaps, but (100,100,100)
		// against (110,100,100) does not.
		if (best == -1 || best >= 10)
			result = color;
		return result;
	}

}
