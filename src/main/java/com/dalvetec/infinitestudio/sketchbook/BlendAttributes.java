/*
 * Snapshots the static blend settings on Brush. remember copies them in and set writes them back,
 * so a stroke can be replayed with the settings it was drawn with. save and createFromString turn
 * the snapshot into one line of text with fields split by x, and back again.
 */
package com.dalvetec.infinitestudio.sketchbook;

import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;

import java.io.BufferedWriter;
import java.io.IOException;

public class BlendAttributes {
	public boolean blend;
	public int smudgeStrength = 100;
	public float blendSize;
	public boolean mix;
	public int mixAmount;
	public int backTreatment;
	public int blendPoints;
	public int blendStrength;
	
	public void copy(BlendAttributes attrs) {
		blend = attrs.blend;
		blendSize = attrs.blendSize;
		mix = attrs.mix;
		mixAmount = attrs.mixAmount;
		backTreatment = attrs.backTreatment;
		blendPoints = attrs.blendPoints;
		blendStrength = attrs.blendStrength;
		smudgeStrength = attrs.smudgeStrength;
	}

	public void remember() {
		blend = Brush.blend;
		blendSize = Brush.blendSize;
		mix = Brush.mix;
		mixAmount = Brush.mixAmount;
		backTreatment = Brush.backTreatment;
		blendPoints = Brush.blendPoints;
		blendStrength = Brush.blendStrength;
		smudgeStrength = Brush.smudgeStrength;
	}

	public void set() {
		Brush.blend = blend;
		Brush.blendSize = blendSize;
		Brush.mix = mix;
		Brush.mixAmount = mixAmount;
		Brush.backTreatment = backTreatment;
		Brush.blendPoints = blendPoints;
		Brush.blendStrength = blendStrength;
		Brush.smudgeStrength = smudgeStrength;
	}

	/**
	 * Writes seven fields in the order createFromString reads them. mixAmount is not among them,
	 * so a parsed object has mixAmount 0. For example, blend on, size 2.5, mix off, then 0, 3, 50
	 * and 100 gives 1x2.5x0x0x3x50x100.
	 */
	public void save(BufferedWriter buf) throws IOException {
		buf.write(Integer.toString(blend ? 1 : 0).toString());
		buf.write("x");
		buf.write(Float.toString(blendSize).toString());
		buf.write("x");
		buf.write(Integer.toString(mix ? 1 : 0).toString());
		buf.write("x");
		buf.write(Integer.toString(backTreatment).toString());
		buf.write("x");
		buf.write(Integer.toString(blendPoints).toString());
		buf.write("x");
		buf.write(Integer.toString(blendStrength).toString());
		buf.write("x");
		buf.write(Integer.toString(smudgeStrength).toString());
	}

	public static BlendAttributes createFromString(String s) {
		BlendAttributes b = new BlendAttributes();
		// Fewer than seven parts throws ArrayIndexOutOfBoundsException, and a non-numeric part
		// throws NumberFormatException.
		String[] ss = s.split("x");
		// Any nonzero integer counts as true.
		b.blend = (Integer.valueOf(ss[0]) != 0);
		b.blendSize = Float.valueOf(ss[1]);
		b.mix = (Integer.valueOf(ss[2]) != 0);
		b.backTreatment = Integer.valueOf(ss[3]);
		b.blendPoints = Integer.valueOf(ss[4]);
		b.blendStrength = Integer.valueOf(ss[5]);
		b.smudgeStrength = Integer.valueOf(ss[6]);
		return b;
	}

}
