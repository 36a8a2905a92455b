/*
 * writeSVG has an empty body, and parseSVG only returns a newly constructed PathTracer.
 */
package custom.utils;

import com.drabelio.sketch.PathTracer;

public class SVGBuilder {
	public void writeSVG(PathTracer path) {
		
	}
	
	public PathTracer parseSVG() {
		PathTracer path = new PathTracer();
		
		return path;
	}
}
