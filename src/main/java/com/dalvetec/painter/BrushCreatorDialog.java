/*
 * Builds a dialog for shaping a brush head, where sliders and spinners write shared static
 * settings and each change regenerates the head bitmap and a preview brush for the stroke view.
 * getHead scales, rotates and edge-fades BrushEngine.head and can turn it into an alpha-only mask,
 * and updateHead shows the result and hands it to PainterImageManager. The static fields keep
 * their values between openings and are read back to position the controls, and OK rebuilds the
 * paint, brush and symmetry managers.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.color.PaintTracer;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushEngine;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.Rotation;
import com.dalvetec.infinitestudio.sketchbook.brushes.Standard;
import com.dalvetec.painterfull.R;

public class BrushCreatorDialog {
	
	/**
	 * Shared settings: fade is a percent from 0 to 100, scale a percent from 50 to 200, rotate is
	 * in degrees from 0 to 360, and baseSpread runs from 0.1 to 5.0, matching the slider mappings
	 * in show.
	 */
	public static int fade = 0;
	public static float baseSpread = 1.2f;
	public static int scale = 100;
	public static int rotate = 0;
	public static int rollType = 1;
	public static int convertType = 2;
	
	/**
	 * Values of convertType; they equal the convert spinner positions because its labels are
	 * listed in this same order.
	 */
	public static final int OPACITY = 0;
	public static final int GRAYSCALE = 1;
	public static final int INVERTED_GRAYSCALE = 2;

	protected static void updateHead(View view) {
		ImageView imageView = (ImageView) view.findViewById(R.id.head_view);
		// SRC_IN with white keeps only the bitmap's alpha, so the preview shows the head's shape
		// in white whatever its colors.
		imageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		Bitmap head = getHead(view);
		imageView.setImageBitmap(head);
		
		PainterImageManager.setHead(head);
	}
	
	protected static Bitmap getHead(View view) {
		// The result keeps the source head's size and the scaling happens inside it, so above 100
		// percent the outer part is cut off and below 100 a transparent margin remains.
		Bitmap head = BrushEngine.head;
		int width = head.getWidth();
		int height = head.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		Bitmap bitmapShader = Bitmap.createScaledBitmap(head,
				(int)( head.getWidth() * scale / 100f),
				(int)( head.getHeight() * scale / 100f), true);
		BitmapShader fillShader = new BitmapShader(bitmapShader, TileMode.CLAMP, TileMode.CLAMP);
		
		float x = (width / 2f) * scale  / 100f;
		float y = (height / 2f) * scale / 100f;
		float radius = Math.max(width / 2, height / 2);
		int[] colors = {Color.BLACK, Color.BLACK, Color.TRANSPARENT};
		// The mask is opaque from the centre out to 1 - fade/100 of the radius, then fades to
		// transparent at the radius; with fade 25 the inner 75% stays solid. DST_IN keeps the
		// scaled head only where this mask is opaque.
		float[] stops = {0f, 1f - (fade / 100f), 1f};
		RadialGradient alphaGradient = new RadialGradient(x, y, radius, colors, stops, TileMode.CLAMP);
		
		Shader composeShader = new ComposeShader(fillShader, alphaGradient, PorterDuff.Mode.DST_IN);
		paint.setShader(composeShader);
		
		Canvas canvas = new Canvas(result);
		canvas.save(); {
			// Shifts the scaled image so its centre lands on the result's centre: for a 100-pixel
			// head at scale 150 the copy is 150 wide and the shift is -50 * 0.5 = -25, so it spans
			// -25 to 125.
			canvas.translate(-(head.getWidth() / 2) * (scale / 100f - 1f), -(head.getHeight() / 2) * (scale / 100f - 1f));
			canvas.rotate(rotate, (width / 2) * scale  / 100f, (height / 2) * scale / 100f);
			canvas.clipRect(0, 0, (int) (head.getWidth() * scale / 100f), (int) (head.getHeight() * scale / 100f));
			canvas.drawPaint(paint);
		} canvas.restore();
		
		int pixels[] = new int[width * height];
		result.getPixels(pixels, 0, width, 0, 0, width, height);
		//determine offset
		int convertOffset = 0;
		// The offset stretches luminance toward the full range: for inverted grayscale it is 255
		// minus the brightest pixel, and for grayscale it is minus the darkest. Fully transparent
		// pixels also count with luminance 0, so whenever any exist the grayscale offset is 0.
		if( convertType == INVERTED_GRAYSCALE) {
			int max = 0;
			for(int i = 0; i < pixels.length; i++ ) {
				int red = Color.red(pixels[i]);
				int green = Color.green(pixels[i]);
				int blue = Color.blue(pixels[i]);
				int alpha = Color.alpha(pixels[i]);
				int luminance = (red + green + blue) / 3;
				if( luminance > max ) max = luminance;
			}
			convertOffset = 255 - max;
		} else if( convertType == GRAYSCALE ) {
			int min = 255;
			for(int i = 0; i < pixels.length; i++ ) {
				int red = Color.red(pixels[i]);
				int green = Color.green(pixels[i]);
				int blue = Color.blue(pixels[i]);
				int alpha = Color.alpha(pixels[i]);
				int luminance = (red + green + blue) / 3;
				if( luminance < min ) min = luminance;
			}
			convertOffset = -min;
		}
		//convert to grayscale
		for(int i = 0; i < pixels.length; i++ ) {
			int red = Color.red(pixels[i]);
			int green = Color.green(pixels[i]);
			int blue = Color.blue(pixels[i]);
			int alpha = Color.alpha(pixels[i]);
			// Luminance is the plain average of red, green and blue; for inverted grayscale it is
			// flipped, the offset is added, and the value is scaled by alpha so transparent pixels
			// stay transparent. For example, with the brightest pixel at 200 the offset is 55: an
			// opaque pixel of luminance 200 gives 55 + 55 = 110, and one of luminance 0 gives 310,
			// clamped to 255.
			int luminance = (red + green + blue) / 3;
			if( convertType == INVERTED_GRAYSCALE ) luminance = 255 - luminance;
			luminance = (int) ((luminance + convertOffset) * (alpha / 255f));
			if( luminance > 255 ) luminance = 255;
			if( luminance < 0 ) luminance = 0;
			//Only apply to grayscale types
			if( convertType == GRAYSCALE || convertType == INVERTED_GRAYSCALE )
				pixels[i] = Color.argb(luminance, 0, 0, 0);
		}
		// Both grayscale modes leave each pixel black with the adjusted luminance as its alpha,
		// making the head an alpha mask; OPACITY keeps the rendered pixels unchanged.
		result.setPixels(pixels, 0, width, 0, 0, width, height);

		return result;
	}
	
	protected static Brush getBrush() {
		PaintTracer paint = new PaintTracer(1);
		paint.set(PaintManager.paint);
		paint.setAlpha(200);
		paint.setColor(Color.WHITE);
		Rotation rotation = new Rotation(0);
		return new Standard(paint, rotation, baseSpread, false, false);
	}
	
	public static void show(final Activity c) {

		final Context sContext = c.getBaseContext();
		AlertDialog.Builder alert = new AlertDialog.Builder(c);
		
		LayoutInflater inflater = c.getLayoutInflater();
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.brush_creator,
                null);
		
		final CustomStrokeView strokeView = (CustomStrokeView) layout.findViewById(R.id.stroke_view);
		// Each control below is positioned from the static settings, and setting a position fires
		// its listener, which writes the setting back from that position.
		strokeView.setBrush(getBrush());

		Spinner convertTypes = (Spinner) layout.findViewById(R.id.convert_spinner);
        ArrayAdapter<CharSequence> spinnerTypes;
        String[] array;
        array = new String[] {Strings.get(R.string.opacity),Strings.get(R.string.grayscale),
        		Strings.get(R.string.inverted_grayscale)};
        spinnerTypes = new ArrayAdapter<CharSequence>( sContext, android.R.layout.simple_spinner_item,
                                                                                    array);
        spinnerTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        convertTypes.setAdapter                 (spinnerTypes );
        convertTypes.setOnItemSelectedListener  (new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                	// The head is rebuilt before the preview brush, so the stroke view gets a
                	// brush made after the new head was passed to PainterImageManager.
                	convertType = position;
                	updateHead(layout);
                	strokeView.setBrush(BrushCreatorDialog.getBrush());
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
        });
        convertTypes.setSelection(convertType);
        
        final TextView scaleValue = (TextView) layout.findViewById(R.id.seek1_value);
        SeekBar scaler = (SeekBar) layout.findViewById(R.id.seek1);
        scaler.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 to 150 maps to a scale of 50 to 200 percent.
				scale = progress + 50;
				scaleValue.setText(scale + "");
				updateHead(layout);
				strokeView.setBrush(BrushCreatorDialog.getBrush());
			}
		});
        // The maximum is set before the progress because a stored scale above 150 needs progress
        // over the default maximum of 100, which would otherwise be clamped; the same holds for
        // rotate below.
        scaler.setMax(150);
        scaler.setProgress(scale - 50);
        
        final TextView rotateValue = (TextView) layout.findViewById(R.id.seek2_value);
        SeekBar rotater = (SeekBar) layout.findViewById(R.id.seek2);
        rotater.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				rotate = progress;
				rotateValue.setText(progress + "");
				updateHead(layout);
				strokeView.setBrush(BrushCreatorDialog.getBrush());
			}
		});
        rotater.setMax(360);
        rotater.setProgress(rotate);
        
        final TextView fadeValue = (TextView) layout.findViewById(R.id.seek3_value);
        SeekBar fader = (SeekBar) layout.findViewById(R.id.seek3);
        fader.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				fade = progress;
				fadeValue.setText(progress + "");
				updateHead(layout);
				strokeView.setBrush(BrushCreatorDialog.getBrush());
			}
		});
        fader.setProgress(fade);
        fader.setMax(100);
        
        Spinner rollTypes = (Spinner) layout.findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> spinnerTypes2;
        String[] array2;
        array2 = new String[] {Strings.get(R.string.fixed),Strings.get(R.string.tangent),
        		Strings.get(R.string.random)};
        spinnerTypes2 = new ArrayAdapter<CharSequence>( sContext, android.R.layout.simple_spinner_item,
                                                                                    array2);
        spinnerTypes2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        rollTypes.setAdapter                 (spinnerTypes2 );
        rollTypes.setOnItemSelectedListener  (new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                	// The roll type is not read by getHead, so only the preview brush is rebuilt
                	// here.
                	rollType = position;
                	strokeView.setBrush(BrushCreatorDialog.getBrush());
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
        });
        rollTypes.setSelection(rollType);
        
        final TextView spreadValue = (TextView) layout.findViewById(R.id.seek4_value);
        SeekBar spread = (SeekBar) layout.findViewById(R.id.seek4);
        spread.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 to 100 maps linearly to a spread of 0.1 to 5.0; for example, 50 gives
				// 2.55.
				baseSpread = 0.1f + 4.9f* ((float)progress / 100f);
				spreadValue.setText(progress + "");
				strokeView.setBrush(BrushCreatorDialog.getBrush());
			}
		});
        // The reverse mapping truncates: the default 1.2 gives progress 22, and the listener then
        // sets baseSpread to 0.1 + 4.9 * 0.22 = 1.178.
        spread.setProgress((int)((baseSpread - 0.1f) / 4.9f * 100f));
        spread.setMax(100);
        
        alert.setView(layout);
		
		alert.setPositiveButton(Strings.get(R.string.ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Accepting rebuilds the paint, brush and symmetry managers and clears Brush.test
			// before closing.
			PaintManager.create();
			BrushManager.create();
			Symmetry.init();
			BrushManager.create();
			Symmetry.init();
			Brush.test = false;
			dialog.dismiss();
			}
		});
		
		alert.setNegativeButton(Strings.get(R.string.cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Cancel only closes the dialog, so the static settings and the head already passed to
			// PainterImageManager keep the values the controls set.
			dialog.dismiss();
			}
		});
		
		alert.setCancelable(true);
		
		alert.show();
	}

}
