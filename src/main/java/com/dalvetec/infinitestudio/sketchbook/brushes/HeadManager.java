/*
 * Builds the bitmap used as the brush head or texture and hands it to BrushEngine. loadHead and
 * loadTexture map headId and textureId to bundled drawables and defer any other id to headTypes.
 * The two createDefault overloads instead paint a 100×100 radial gradient that is black at the
 * centre and fades to transparent at the edge.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.interpolators.Interpolator;

public class HeadManager {
	public static HeadTypes headTypes = new HeadTypes();

	public static final int DEFAULT = 0;
	public static final int PENCIL_2H = 2;

	public static final int NO_HEAD = -1;

	/**
	 * Both ids start at NO_HEAD; loadHead and loadTexture read them when called, so set the id
	 * first.
	 */
	public static int headId = -1;
	public static int textureId = -1;

	public static void loadHead() {
		Bitmap head = null;
		// Ids without a case go to headTypes, which returns null in HeadTypes, so
		// BrushEngine.setHead can be given null. A null from BitmapFactory when a resource fails
		// to decode is handled the same way.
		switch (headId) {
			case NO_HEAD:
				head = BitmapFactory.decodeResource(Main.res, R.drawable.indent);
				break;
			case DEFAULT:
				head = BitmapFactory.decodeResource(Main.res, R.drawable.head_default);
				break;
			case PENCIL_2H:
				head = BitmapFactory.decodeResource(Main.res, R.drawable.head_pencil_2h);
				break;
		}

		if(head == null) {
			head = headTypes.loadHead(headId);
		}

		BrushEngine.setHead(head);
	}
	
	/**
	 * Same id-to-drawable mapping as loadHead, but reads textureId and passes the result to
	 * BrushEngine.setTexture.
	 */
	public static void loadTexture() {
		Bitmap head = null;
		switch (textureId) {
			case NO_HEAD:
				head = BitmapFactory.decodeResource(Main.res, R.drawable.indent);
				break;
			case DEFAULT:
				head = BitmapFactory.decodeResource(Main.res, R.drawable.head_default);
				break;
			case PENCIL_2H:
				head = BitmapFactory.decodeResource(Main.res, R.drawable.head_pencil_2h);
				break;
		}

		if(head == null) {
			head = headTypes.loadHead(textureId);
		}

		BrushEngine.setTexture(head);
	}

	/**
	 * Centre alpha is fade×255, held out to the fraction hardness of the 50 px radius and then
	 * falling to 0 at the edge. For fade 0.5 and hardness 0.3, alpha is 127 out to 15 px, and the
	 * corners beyond 50 px clamp to transparent. hardness should lie between 0 and 1 so the
	 * gradient stops stay in order.
	 */
	public static void createDefault(float fade, float hardness) {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new RadialGradient(50f, 50f, 50f, new int[]{Color.argb((int)(fade*255), 0, 0, 0), Color.argb((int)(fade*255), 0, 0, 0), Color.argb(0, 0, 0, 0)}, new float[]{0f, hardness, 1f}, Shader.TileMode.CLAMP));
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPaint(paint);

		BrushEngine.setHead(bitmap);
	}

	/**
	 * Uses 20 stops. Stop i sits at i/20, so stop 10 is at 0.5 and stop 18 at 0.9. Its alpha is
	 * (255 − interpolate(255, i, 20)) × fade, truncated to an int, and the last stop is forced to
	 * position 1 and fully transparent.
	 */
	public static void createDefault(float fade, Interpolator interpolator) {
		int points = 20;
		float[] position = new float[points];
		int[] color = new int[points];

		for(int i = 0; i < points-1; i++) {
			position[i] = (float)i/(float)points;
			color[i] = Color.argb( (int)((255 - interpolator.interpolate(255f, i, points)) * fade), 0, 0, 0);
		}
		position[points-1] = 1f;
		color[points-1] = Color.argb(0, 0, 0, 0);

		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new RadialGradient(50f, 50f, 50f, color, position, Shader.TileMode.CLAMP));
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPaint(paint);

		BrushEngine.setHead(bitmap);
	}
}
