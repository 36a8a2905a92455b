package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.PathTracer;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds either a traced path with a stroke size or a list of rectangles, and turns them into
 * 64-pixel tiles clipped to the camera canvas.
 */
public class StrokeResult {

	public PathTracer path = new PathTracer();
	float size = 0;

	List<RectF> rects = new LinkedList<>();

	public StrokeResult(){}

	public StrokeResult(PathTracer path, float size) {
		this.path = path;
		this.size = size;
	}

	public StrokeResult(List<RectF> rects) {
		for (RectF f : rects) {
			this.rects.add(f);
		}
	}

	public Rect getBounds() {

		RectF rectF = new RectF();

		path.computeBounds(rectF, false);

		// Pads the path bounds by half the stroke size on each side, rounding outward so partly
		// covered pixels stay inside. For example, size 10 and left 3.2 give floor(-1.8) = -2,
		// which the clamp below raises to 0.
		Rect rect = new Rect(
				(int)Math.floor(rectF.left - size/2),
				(int)Math.floor(rectF.top - size/2),
				(int)Math.ceil(rectF.right + size/2),
				(int)Math.ceil(rectF.bottom + size/2)
		);

		//limit bounds to the canvas of the camera
		if (rect.left < 0) rect.left = 0;
		if (rect.top < 0) rect.top = 0;
		if (rect.right > Camera.w) rect.right = Camera.w;
		if (rect.bottom > Camera.h) rect.bottom = Camera.h;

		return rect;

	}

	public List<Rect> getTiles() {

		RectF rectF = new RectF();

		path.computeBounds(rectF, false);

		Rect rect = new Rect(
				(int)Math.floor(rectF.left - size/2),
				(int)Math.floor(rectF.top - size/2),
				(int)Math.ceil(rectF.right + size/2),
				(int)Math.ceil(rectF.bottom + size/2)
				);

		//limit bounds to the canvas of the camera
		if (rect.left < 0) rect.left = 0;
		if (rect.top < 0) rect.top = 0;
		if (rect.right > Camera.w) rect.right = Camera.w;
		if (rect.bottom > Camera.h) rect.bottom = Camera.h;

		// Tile edge length in pixels. The grid starts at the clamped left and top, not at
		// multiples of 64.
		final int res = 64;

		//t = tiles
		int wt = (rect.width()/res 	+ 1);
		int ht = (rect.height()/res + 1);

		int startX = rect.left;
		int startY = rect.top;

		//create a grid of rects to work with
		List<Rect> testRects = new LinkedList<>();
		for (int x = 0; x < wt; x ++) {
			for (int y = 0; y < ht; y ++) {
				Rect r = new Rect(
						x*res + startX,
						y*res + startY,
						(x + 1)*res + startX,
						(y + 1)*res + startY);
				testRects.add(r);
			}
		}

		final List<Rect> marked = new LinkedList<>();

		//mark the tiles the stroke passes through, sampled every 4 units along the path
		PathMeasure pm = new PathMeasure(path, false);
		float length = pm.getLength();
		float pos[] = new float[2];

		float sm = this.size/2;

		// Samples every 4 units from 0 up to the rounded-up length. The end of the path is only
		// reached when that length lands on a multiple of 4.
		for (int i = 0; i < Math.ceil(length); i+= 4) {

			pm.getPosTan(i, pos, null);

			float px = pos[0];
			float py = pos[1];

			// Half-size square around the sample point. The int casts truncate toward zero rather
			// than flooring.
			Rect area = new Rect(
					(int)(px - sm),
					(int)(py - sm),
					(int)(px + sm),
					(int)(py + sm)
					);
			// Every matching tile is taken per sample. Matched tiles leave the candidate
			// list, so each tile is returned at most once.
			List<Rect> toRemove = new LinkedList<>();
			for (Rect rect2 : testRects) {

				if (rect2.contains(area)
						|| Rect.intersects(rect2, area)
						) {
					toRemove.add(rect2);
				}
			}
			testRects.removeAll(toRemove);
			marked.addAll(toRemove);

		}

		return marked;
	}

	/**
	 * Returns the whole grid over the padded bounds without testing coverage. It is used when the
	 * size is zero.
	 */
	public List<Rect> getFillTiles() {


		RectF rectF = new RectF();

		path.computeBounds(rectF, false);

		Rect rect = new Rect(
				(int)Math.floor(rectF.left - size/2),
				(int)Math.floor(rectF.top - size/2),
				(int)Math.ceil(rectF.right + size/2),
				(int)Math.ceil(rectF.bottom + size/2)
		);

		//limit bounds to the canvas of the camera
		if (rect.left < 0) rect.left = 0;
		if (rect.top < 0) rect.top = 0;
		if (rect.right > Camera.w) rect.right = Camera.w;
		if (rect.bottom > Camera.h) rect.bottom = Camera.h;

		final int res = 64;

		//t = tiles
		int wt = (rect.width()/res 	+ 1);
		int ht = (rect.height()/res + 1);

		int startX = rect.left;
		int startY = rect.top;

		//create a grid of rects to work with
		List<Rect> testRects = new LinkedList<>();
		for (int x = 0; x < wt; x ++) {
			for (int y = 0; y < ht; y ++) {
				Rect r = new Rect(
						x*res + startX,
						y*res + startY,
						(x + 1)*res + startX,
						(y + 1)*res + startY);
				testRects.add(r);
			}
		}

		return testRects;
	}

	public List<Rect> getTilesFromRects() {

		// An empty path means the rectangle list is the source. With no rectangles the bounds stay
		// 0,0,0,0 and the grid is a single tile at the origin.
		if (path.isEmpty()) {

			float left = 0;
			float top = 0;
			float right = 0;
			float bottom = 0;

			for (int i = 0; i < rects.size(); i ++) {
				RectF rect = rects.get(i);
				if (i == 0) {
					left = rect.left;
					top = rect.top;
					right = rect.right;
					bottom = rect.bottom;
				}
				else {
					if (rect.left < left) left = rect.left;
					if (rect.top < top) top = rect.top;
					if (rect.right > right) right = rect.right;
					if (rect.bottom > bottom) bottom = rect.bottom;
				}
			}

			Rect rect = new Rect(
					(int)Math.floor(left),
					(int)Math.floor(top),
					(int)Math.ceil(right),
					(int)Math.ceil(bottom)
			);

			//limit bounds to the canvas of the camera
			if (rect.left < 0) rect.left = 0;
			if (rect.top < 0) rect.top = 0;
			if (rect.right > Camera.w) rect.right = Camera.w;
			if (rect.bottom > Camera.h) rect.bottom = Camera.h;

			final int res = 64;

			//t = tiles
			int wt = (rect.width()/res 	+ 1);
			int ht = (rect.height()/res + 1);

			int startX = rect.left;
			int startY = rect.top;

			//create a grid of rects to work with
			List<Rect> testRects = new LinkedList<>();
			for (int x = 0; x < wt; x ++) {
				for (int y = 0; y < ht; y ++) {
					Rect r = new Rect(
							x*res + startX,
							y*res + startY,
							(x + 1)*res + startX,
							(y + 1)*res + startY);
					testRects.add(r);
				}
			}

			final List<Rect> marked = new LinkedList<>();

			//mark the tiles touched by the stored rects
			for (RectF area : rects) {

				Rect area2 = new Rect(
						(int)(area.left),
						(int)(area.top),
						(int)(area.right),
						(int)(area.bottom)
				);
				List<Rect> toRemove = new LinkedList<>();
				for (Rect rect2 : testRects) {

					// The extra containment check also matches a rectangle that covers a tile
					// completely. As with paths, each rectangle marks every tile it touches.
					if (rect2.contains(area2)
							|| Rect.intersects(rect2, area2)
							|| area2.contains(rect2)
							) {
						toRemove.add(rect2);
					}
				}
				testRects.removeAll(toRemove);
				marked.addAll(toRemove);
			}

			return marked;

		}
		else {
			// A path with zero size falls back to the unfiltered full grid.
			if (size == 0) return getFillTiles();
			return getTiles();
		}

	}

}
