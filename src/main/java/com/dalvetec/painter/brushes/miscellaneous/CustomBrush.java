/*
 * Another PainterStandard subclass that adds and overrides nothing, so it behaves as its parent
 * does.
 */
package com.dalvetec.painter.brushes.miscellaneous;

import com.dalvetec.painter.brushes.PainterStandard;

public class CustomBrush extends PainterStandard {

}
