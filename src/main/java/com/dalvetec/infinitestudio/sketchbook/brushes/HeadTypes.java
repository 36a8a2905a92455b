/*
 * Fallback head lookup used by HeadManager; it returns null for every id.
 */
package com.dalvetec.infinitestudio.sketchbook.brushes;

import android.graphics.Bitmap;

public class HeadTypes {

    public Bitmap loadHead(int id) {
        return null;
    }
}
