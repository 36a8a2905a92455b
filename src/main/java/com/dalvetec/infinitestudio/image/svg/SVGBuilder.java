/*
 * parseSVG returns a new PathTracer on each call, and writeSVG has an empty body.
 */
package com.dalvetec.infinitestudio.image.svg;

import com.dalvetec.infinitestudio.geometry.PathTracer;

public class SVGBuilder {
    public SVGBuilder() {

    }

    public void writeSVG(PathTracer path) {
    }

    public PathTracer parseSVG() {
        return new PathTracer();
    }
}
