/*
 * Holds a public, directly assigned list of Layer objects for one image.
 */
package com.dalvetec.infinitestudio.image.eps;

import com.dalvetec.infinitestudio.sketchbook.Layer;

import java.util.List;

public class EPS {

    public List<Layer> layers;
}
