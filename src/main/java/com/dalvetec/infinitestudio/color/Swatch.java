/*
 * Holds a palette of colors and reads and writes it in two forms. The text form is lines "COLOR:
 * <int>" closed by "END-COLOR PALETTE"; the binary form is a 4-byte count followed by 4-byte
 * colors. add checks has, so colors that pass through it are dropped when they lie within 9 of an
 * entry on each of red, green and blue; both readers use add. snap pulls a color to its nearest
 * entry, and the getLayout methods build rows of color buttons for the palette.
 */
package com.dalvetec.infinitestudio.color;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvetec.infinitestudio.Main;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class Swatch
{
	/**
	 * Public and changed in place by the views from getLayout, so removals there change the
	 * palette itself.
	 */
	public List<Integer> colors = new LinkedList<Integer>();

	public Swatch()
	{

	}

	/**
	 * Reads lines until the end of the stream or the terminator line. Lines starting with # and
	 * numbers that do not parse are skipped. Colors are signed decimal ints, so an opaque color
	 * appears as a negative number.
	 */
	public Swatch(BufferedReader reader) throws IOException
	{
		String line;

		boolean keep = true;
		while(keep)
		{
			line = reader.readLine();

			// Stopping at the terminator leaves anything after it unread in the reader, for the
			// caller to consume.
			if(line == null) keep = false;
			else if(line.startsWith("#")) ;
			else if(line.startsWith("COLOR: "))
			{
				String[] tokens = line.split("COLOR: ");
				if(tokens.length > 1)
				{
					String token = tokens[1];
					token = token.trim();
					try
					{
						int color = Integer.parseInt(token);

						add(color);
					}
					catch(Exception e)
					{
					}
				}
			}
			else if(line.startsWith("END-COLOR PALETTE")) keep = false;
		}
	}

	/**
	 * Parses a single line in the same format, so the palette holds at most one color.
	 */
	public Swatch(String line)
	{
		if(line != null)
		{
			if(line.startsWith("#")) ;
			else if(line.startsWith("COLOR: "))
			{
				String[] tokens = line.split("COLOR: ");
				if(tokens.length > 1)
				{
					String token = tokens[1];
					token = token.trim();
					try
					{
						int color = Integer.parseInt(token);

						add(color);
					}
					catch(Exception e)
					{
					}
				}
			}
			else if(line.startsWith("END-COLOR PALETTE")) ;
		}
	}

	/**
	 * Keeps the given list itself rather than a copy, and its entries do not pass through add.
	 */
	public Swatch(List<Integer> colors)
	{
		this.colors = colors;
	}

	public void add(int color)
	{
		// Near-duplicates are dropped silently.
		if(!has(color)) colors.add(color);
	}

	public int get(int index)
	{
		return colors.get(index);
	}

	public void clear()
	{
		colors.clear();
	}

	public void save(FileOutputStream outputStream) throws IOException
	{
		// ByteBuffer writes big-endian, so a count of 3 becomes bytes 00 00 00 03, the order load
		// reads back.
		outputStream.write(ByteBuffer.allocate(4).putInt(colors.size()).array());

		for(int color : colors)
		{
			outputStream.write(ByteBuffer.allocate(4).putInt(color).array());
		}
	}

	/**
	 * Reads the count, then that many colors. If the stream ends at the start of any 4-byte group,
	 * the colors read so far are returned, and an empty stream gives an empty swatch. Colors go
	 * through add, so near-duplicates in the stream are dropped.
	 */
	public static Swatch load(InputStream stream) throws IOException
	{
		Swatch swatch = new Swatch();

		ByteBuffer buf = ByteBuffer.allocate(4);
		int val = stream.read();
		buf.put((byte) val);
		if(val != -1)
		{
			for(int i = 1; i < 4; i++)
			{
				buf.put((byte) stream.read());
			}
		}
		else return swatch;
		buf.rewind();

		int size = buf.getInt();

		for(int i = 0; i < size; i++)
		{
			buf = ByteBuffer.allocate(4);
			val = stream.read();
			buf.put((byte) val);
			if(val != -1)
			{
				for(int j = 1; j < 4; j++)
				{
					buf.put((byte) stream.read());
				}
			}
			else return swatch;
			buf.rewind();

			int color = buf.getInt();

			swatch.add(color);
		}

		return swatch;
	}

	/**
	 * True when some entry lies within 9 of the color on each of red, green and blue; alpha is
	 * ignored. For example, 0xFF646464 against 0xFF6D6464 differs by 9 in red and matches, while a
	 * difference of 10 does not.
	 */
	public synchronized boolean has(int color1)
	{
		synchronized(colors)
		{
			for(int color2 : colors)
			{
				if(Math.abs(Color.red(color1) - Color.red(color2)) < 10)
				{
					if(Math.abs(Color.green(color1) - Color.green(color2)) < 10)
					{
						if(Math.abs(Color.blue(color1) - Color.blue(color2)) < 10) return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Finds the entry at the least straight-line RGB distance and returns it only when that
	 * distance is under 10; otherwise it returns the input. Gray 100 against 105 in each channel
	 * is about 8.66 apart and snaps, while 110 in red alone is exactly 10 and does not. An empty
	 * palette returns the input.
	 */
	public int snap(int color)
	{
		int prevColor = color;
		float prevDiff = -1;

		for(int newColor : colors)
		{
			int r1 = Color.red(color);
			int g1 = Color.green(color);
			int b1 = Color.blue(color);

			int r2 = Color.red(newColor);
			int g2 = Color.green(newColor);
			int b2 = Color.blue(newColor);

			float diff = (float) Math.sqrt(Math.pow(r1 - r2, 2) + Math.pow(g1 - g2, 2) + Math.pow(b1 - b2, 2));

			if(prevDiff == -1 || diff < prevDiff)
			{
				prevColor = newColor;
				prevDiff = diff;
			}
		}

		if(prevDiff != -1 && prevDiff < 10) return prevColor;
		else return color;
	}

	public View getLayout(final Context context, final ColorPickerView colorSquare,
			RelativeLayout swatchMain)
	{
		// Clears the container's children; the new layout is returned to the caller, not added to
		// the container.
		swatchMain.removeAllViews();

		LinearLayout linear = new LinearLayout(context);
		// An empty palette yields an empty, padded row.
		if(colors.isEmpty())
		{
			linear.setGravity(Gravity.CENTER);
			linear.setOrientation(LinearLayout.HORIZONTAL);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
					Main.res.getDisplayMetrics());
			linear.setPadding(padding, padding, padding, padding);
		}
		else
		{
			linear.setGravity(Gravity.CENTER);
			linear.setOrientation(LinearLayout.VERTICAL);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
					Main.res.getDisplayMetrics());

			linear.setPadding(padding, padding, padding, padding);

			// Each color becomes a button of equal weight in a vertical column.
			for(int i = 0; i < colors.size(); i++)
			{
				int color = colors.get(i);

				final ColorFillButton button = new ColorFillButton(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				button.setLayoutParams(params);
				// Without a picker, the buttons show their colors and react to no click.
				if(colorSquare != null)
				{
					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// A tap loads this button's color into the picker.
							colorSquare.update(color);
						}
					});

					// A long press offers to remove this color from both the palette and the
					// column.
					button.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							CharSequence[] options = { "Remove" };
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("Options");
							builder.setItems(options, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int item)
								{
									switch(item)
									{
										case 0:
											// remove by value, earlier removals shift the indices
											colors.remove(Integer.valueOf(color));
											linear.removeView(button);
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
				button.setBackgroundColor(color);

				linear.addView(button);
			}
		}
		return linear;
	}

	/**
	 * Builds a horizontal row in which every button shares the same two listeners; each listener
	 * receives the pressed button as its View argument.
	 */
	public View getLayout(final Context context, View.OnClickListener listener,
			View.OnLongClickListener longListener)
	{
		LinearLayout linear = new LinearLayout(context);
		linear.setGravity(Gravity.CENTER);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				Main.res.getDisplayMetrics());
		linear.setPadding(padding, padding, padding, padding);

		for(int i = 0; i < colors.size(); i++)
		{
			int color = colors.get(i);
			final ColorFillButton button = new ColorFillButton(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			button.setLayoutParams(params);
			button.setOnClickListener(listener);
			button.setOnLongClickListener(longListener);
			button.setBackgroundColor(color);
			linear.addView(button);
		}
		return linear;
	}

	public boolean isEmpty()
	{
		return colors.isEmpty();
	}

	/**
	 * Text form that the BufferedReader constructor reads back; the terminator line is written
	 * even for an empty palette.
	 */
	public void save(FileWriter writer) throws IOException
	{
		for(int color : colors)
		{
			writer.write("COLOR: " + color);
			writer.write(System.getProperty("line.separator"));
		}
		writer.write("END-COLOR PALETTE");
		writer.write(System.getProperty("line.separator"));
	}

}
