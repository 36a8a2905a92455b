package com.dalvetec.infinitestudio.geometry;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A Path that also keeps its segments in parts, one inner list per subpath, so points can be found
 * and edited by segment; reconstruct rebuilds the drawn path from that list after each edit.
 */
public class PathTracer extends Path implements Comparable<PathTracer> {

	private Object Point;
	/**
	 * Both the outer list and its iteration are guarded by locking parts itself; a
	 * synchronizedList only guards single calls, so every loop over it below sits inside
	 * synchronized(parts).
	 */
	public List<List<PathObject>> parts = Collections.synchronizedList(new LinkedList<>());

	/**
	 * One segment of the path. type holds one of the constants below and decides which branch the
	 * edit methods take; the point-based methods return null unless overridden, so callers must
	 * check for null.
	 */
	private abstract class PathObject {
		public static final int CLOSE = 0;
		public static final int MOVE_TO = 1;
		public static final int LINE_TO = 2;
		public static final int QUAD_TO = 3;
		public static final int CUBIC_TO = 4;
		public static final int ARC = 5;
		public static final int OVAL = 6;
		public static final int RECT = 7;
		public static final int ROUND_RECT = 8;

		public int type;

		public PathObject() {
		}

		public List<Point> getPoints() {
			return null;
		}
		
		public LinkedList<Line> getLineSegments(Point start, Point last) {
			return null;
		}

		public abstract void transform(Matrix mat);

		public abstract void addToPath(PathTracer vg);

		public void save(FileOutputStream fo) throws IOException {

		}

		public void toEPS(FileWriter writer) throws IOException {

		}

		public void save(FileWriter writer) throws IOException {

		}

		public abstract PathObject copy();

		public abstract String toSVG();

		public abstract float[] getData();
		
		/**
		 * Shared by every segment instance.
		 */
		protected float quality = 4;
	}

	/**
	 * Loads a shape file from the shapes folder into the given path.
	 */
	public synchronized static void load2(Context context, PathTracer path, String name) throws IOException {
		FileInputStream fileIn;
		BufferedInputStream buf;
		FileChannel chan;

	
		fileIn = FileManager.getFileInputStream(FileManager
				.getShapesPath(), name.endsWith(".shape") ? name
				: name +".shape");
		buf = new BufferedInputStream(fileIn);
		chan = fileIn.getChannel();
		// The size is read and discarded.
		chan.size();

		int read;
		ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
		read = buf.read();
		buffer.put((byte)read);
		// A read of -1 is still put into the buffer as a byte before the check, so an empty file
		// leaves one byte written and nothing else happens.
		if(read != -1) {
			// Read the rest of the four-byte header
			for(int x = 1; x < 4; x++) {
				read = buf.read();
				buffer.put((byte)read);
			}
			buffer.rewind();
			// The header integer is read and not used; the segment data starts after these four
			// bytes.
			buffer.getInt();
			buffer.rewind();
			
			PathTracer temp = new PathTracer();
			// Loading goes into a temporary tracer first, so path is replaced by set only once the
			// whole body has been read.
			temp.load(buf, ByteBuffer.allocate(4));
			path.set(temp);
			
			buf.close();
			fileIn.close();
		}
	}
	
	public synchronized String toString() {
		String s = "";
		
		synchronized(parts) {
			for(List<PathObject> parts: parts) {
				for(PathObject pathObj: parts) {
					s += "@";
					s += pathObj.type;
					for(Float i : pathObj.getData()) {
						s += ":"+ i;
					}
				}
			}
		}
		
		return s;
	}
	
	/**
	 * Same text as the instance toString, but iterates pt.parts without locking it, so a
	 * concurrent edit can throw ConcurrentModificationException.
	 */
	public synchronized static String toString(PathTracer pt) {
		String s = "";
		
		for(List<PathObject> parts: pt.parts) {
			for(PathObject pathObj: parts) {
				s += "@";
				s += pathObj.type;
				for(Float i : pathObj.getData()) {
					s += ":"+ i;
				}
			}
		}
		
		return s;
	}
	

	/**
	 * Matches ref by identity, not by coordinates, and stops at the first segment that holds it.
	 * True for a line end, or for the end point of a quad (index 1) or cubic (index 2); a control
	 * point or a move gives false.
	 */
	public synchronized boolean isConvertable(Point ref) {
		boolean convert = false; 

		synchronized(parts) {
			//find the pathobj of referenced ref and if its a line_to return true
			
			part:
			for (int x = 0; x < parts.size(); x++) {
				List<PathObject> part = parts.get(x);
				
				for(int y = 0; y < part.size(); y++) {
					PathObject po = part.get(y);
					
					List<Point> points = po.getPoints();
			
					if (points != null) {
						for(Point p : points) {
							if(p == ref) {

								switch(po.type) {
									case PathObject.MOVE_TO:
										break part;
									case PathObject.LINE_TO:
										convert = true;
										break part;
									case PathObject.QUAD_TO:
										points = po.getPoints();
										
										if(points != null) {
											if(!points.isEmpty()) {
												Point p2 = points.get(1);
												if(ref == p2) {
													convert = true;
												}
											}
										}	
										
										break part;
									case PathObject.CUBIC_TO:
										points = po.getPoints();
										
										if(points != null) {
											if(!points.isEmpty()) {
												Point p2 = points.get(2);
												if(ref == p2) {
													convert = true;
												}
											}
										}	
										break part;
								}
								
							}
						}
					}
				}
			}
		}
		
		return convert;
	}
	
	/**
	 * Turns the curve segment that holds the given point into straight line segments.
	 */
	public synchronized void convertToAngle(Point ref) {
		
		int section = -1;
		int index = -1;
		
		synchronized(parts) {
			for (int x = 0; x < parts.size(); x++) {
				List<PathObject> part = parts.get(x);

				for(int y = 0; y < part.size(); y++) {
					PathObject po = part.get(y);

					List<Point> points = po.getPoints();

					//find PathObject with this point to move
					if (points != null) {
						for(Point p : points) {
							if(p.x == ref.x && p.y == ref.y) {
								section = x;
								index = y;

								break;
							}
						}

						// Stops scanning this subpath at the first match; the outer break below
						// then ends the search.
						if(index != -1) break;
					}
				}

				if(section != -1) {
					break;
				}
			}
			
			if(section != -1 && index != -1) {
				List<PathObject> part = parts.get(section);
				
				PathObject po = part.get(index);
				PathObject po1 = null;
				PathObject po2 = null;
				List<Point> pathPts = null;
				
				switch(po.type) {
					case PathObject.CLOSE:
						break;
					case PathObject.MOVE_TO:
						break;
					case PathObject.LINE_TO:
						// Removing and reinserting at the same index keeps the segment order while
						// its neighbour is rewritten.
						po = part.remove(index);
						
						pathPts = po.getPoints();
						
						//replace the following segment with a line to its end point
						if(index < part.size()) {
							// The next segment, whatever its type, is replaced by a straight line
							// to its own last point.
							po1 = part.remove(index);

							if(po1 != null) {
								List<Point> nextPathPts = po1.getPoints();

								if(nextPathPts != null) {
									if(!nextPathPts.isEmpty()) {
										Point p0 = pathPts.get(0);
										Point p1 = nextPathPts.get(nextPathPts.size() -1);
										
										po2 = new LineTo(p1.x, p1.y);
										part.add(index, po2);
									}
								}
							} else {
								// po1 is null here, so null is put back into the list.
								part.add(index, po1);
							}
						}

						//put this line back in front of it
						part.add(index, po);
						
						
						break;
					case PathObject.QUAD_TO:
						//morph to a line to
						po = part.remove(index);
						
						pathPts = po.getPoints();
						
						if(pathPts != null) {
							if(!pathPts.isEmpty()) {
								// Index 1 of a quad is its end point; the control point at index 0
								// is dropped.
								Point p1 = pathPts.get(1);
								
								//if followed by a quadTo or cubic, replace it with a line to its end point
								if(index < part.size()) {
									po1 = part.remove(index);

									if(po1 != null && (po1.type == PathObject.QUAD_TO || po1.type == PathObject.CUBIC_TO)) {
										List<Point> nextPathPts = po1.getPoints();

										if(nextPathPts != null) {
											if(!nextPathPts.isEmpty()) {
												Point p2 = nextPathPts.get(nextPathPts.size() -1);
												
												po1 = new LineTo(p2.x, p2.y);
												// A following line, move or close is put back
												// unchanged in the else branch.
												part.add(index, po1);
											}
										}
									} else {
										part.add(index, po1);
									}
								}

								//replace this curve with a LineTo
								PathObject lineToP1 = new LineTo(p1.x, p1.y);
								// Inserted after the neighbour, so it ends up in front of it.
								part.add(index, lineToP1);
							}
						}
						break;
					case PathObject.CUBIC_TO:
						//morph to a line to
						po = part.remove(index);
						
						pathPts = po.getPoints();
						
						if(pathPts != null) {
							if(!pathPts.isEmpty()) {
								// Index 2 of a cubic is its end point; both control points are
								// dropped.
								Point p2 = pathPts.get(2);
								
								//if followed by a quadTo or cubic, replace it with a line to its end point
								if(index < part.size()) {
									po1 = part.remove(index);

									if(po1 != null && (po1.type == PathObject.QUAD_TO || po1.type == PathObject.CUBIC_TO)) {
										List<Point> nextPathPts = po1.getPoints();

										if(nextPathPts != null) {
											if(!nextPathPts.isEmpty()) {
												Point p3 = nextPathPts.get(nextPathPts.size() -1);
												
												po1 = new LineTo(p3.x, p3.y);
												part.add(index, po1);
											}
										}
									} else {
										part.add(index, po1);
									}
								}

								//replace this curve with a LineTo
								PathObject lineToP2 = new LineTo(p2.x, p2.y);
								part.add(index, lineToP2);
							}
						}
						break;
				}
					
				// Rebuilds the drawn path from parts so the edit shows up.
				this.reconstruct();
			}

		}
	}
	
	/**
	 * Returns the index of ref among the moveable points after the edit, or -1 when it is no
	 * longer one of them. Unlike the other edits this does not call reconstruct on the usual
	 * paths, only when a cubic has no points.
	 */
	public synchronized int convertToCurve(Point ref) {
		int section = -1;
		int index = -1;
		
		synchronized(parts) {
			for (int x = 0; x < parts.size(); x++) {
				List<PathObject> pobjs = parts.get(x);
				
				for(int y = 0; y < pobjs.size(); y++) {
					PathObject po = pobjs.get(y);
					
					List<Point> points = po.getPoints();
			
					//find PathObject with this point to move
					if (points != null) {
						for(Point p : points) {
							if(p.x == ref.x && p.y == ref.y) {
								section = x;
								index = y;
								
								break;
							}
						}
						
						if(index != -1) break;
					}
				}
				
				if(section != -1) {
					break;
				}
			}
			
			
			
			if(section != -1 && index != -1) {
				List<PathObject> pobjs = parts.get(section);
				PathObject pobj = pobjs.get(index);
				List<Point> points;
				Point curvePoint;
				Point endPoint;
	
				switch(pobj.type) {
					case PathObject.CLOSE:
						break;
					case PathObject.MOVE_TO:
						break;
					case PathObject.LINE_TO:
						PathObject po = pobjs.remove(index);
						
						points = po.getPoints();
						
						//if followed by a line, turn it into a curve as well
						if(index < pobjs.size()) {
							PathObject po1 = pobjs.remove(index);

							// A following line becomes a quad whose control point is the middle of
							// the segment between this line's end and the next line's end.
							if(po1 != null && po1.type == PathObject.LINE_TO) {
								List<Point> nextPathPts = po1.getPoints();

								if(nextPathPts != null) {
									if(!nextPathPts.isEmpty()) {
										curvePoint = points.get(0);
										Point p0 = nextPathPts.get(0);
										Line line = new Line(curvePoint, p0);
										curvePoint = line.getCenter();
										
										PathObject curve = new QuadTo(curvePoint.x, curvePoint.y, p0.x, p0.y);
										pobjs.add(index, curve);
									}
								}
							} else {
								pobjs.add(index, po1);
							}
						}
						
						
						
						//replace this line with a QuadTo whose control point is the segment's center
						curvePoint = points.get(0);
						
						// With no earlier segment the start and end coincide, so the control point
						// equals the end point.
						Point p0 = curvePoint;
						endPoint = curvePoint;
						
						if(index > 0) {
							PathObject po2 = pobjs.get(index -1);
							if(po2 != null) {
								List<Point> previousPoints = po2.getPoints();
								if(previousPoints != null && !previousPoints.isEmpty()) {
									// The start of this segment is the last point of the one
									// before it.
									p0 = previousPoints.get(previousPoints.size() - 1);
								}
							}
						}

						Line line = new Line(p0, endPoint);
						// Example: from (0,0) to (10,4) the control point is (5,2), so the quad
						// still draws a straight line until the control point is moved.
						curvePoint = line.getCenter();
						
						PathObject curve = new QuadTo(curvePoint.x, curvePoint.y, endPoint.x, endPoint.y);
						pobjs.add(index, curve);
						
						
						break;
					case PathObject.QUAD_TO:
						PathObject po1 = pobjs.remove(index);
						
						points = po1.getPoints();
						
						if(points != null) {
							if(!points.isEmpty()) {
								curvePoint = points.get(1);
								
								//if followed by a line, turn it into a curve
								if(index < pobjs.size()) {
									PathObject po2 = pobjs.remove(index);

									if(po2 != null && po2.type == PathObject.LINE_TO) {
										List<Point> nextPathPts = po2.getPoints();

										if(nextPathPts != null) {
											if(!nextPathPts.isEmpty()) {
												p0 = points.get(0);
												Point p1 = nextPathPts.get(0);
												
												line = new Line(p0, p1);
												curvePoint = line.getCenter();
												
												curve = new QuadTo(curvePoint.x, curvePoint.y, p1.x, p1.y);
												pobjs.add(index, curve);
											}
										}
									} else {
										pobjs.add(index, po2);
									}
								}

								//put this unchanged quad back
								pobjs.add(index, po1);
							}
						}
						
						
						break;
					case PathObject.CUBIC_TO:
						po1 = pobjs.remove(index);
						
						points = po1.getPoints();
						
						if(points != null && !points.isEmpty()) {
							// curvePoint is assigned here but not used afterwards.
							curvePoint = points.get(1);
								
							//if followed by a line, turn it into a curve
							if(index < pobjs.size()) {
								PathObject po2 = pobjs.remove(index);

								if(po2 != null && po2.type == PathObject.LINE_TO) {
									List<Point> nextPathPts = po2.getPoints();

									if(nextPathPts != null) {
										if(!nextPathPts.isEmpty()) {
											p0 = points.get(0);
											Point p1 = nextPathPts.get(0);
											
											line = new Line(p0, p1);
											curvePoint = line.getCenter();
											
											curve = new QuadTo(curvePoint.x, curvePoint.y, p1.x, p1.y);
											pobjs.add(index, curve);
										}
									}
								} else {
									pobjs.add(index, po2);
								}

								//put this cubic back
								pobjs.add(index, po1);
							}
						} else {
							reconstruct();
						}
						
						
						break;
				}
			}
		}
		
		List<Point> points = getMoveablePoints();
		
		for(int x = 0; x < points.size(); x++) {
			Point p = points.get(x);
			
			if(ref.x == p.x && ref.y == p.y) {
				return x;
			}
		}
		
		return -1;
	}
	
	/**
	 * Convert to quad or line
	 */
	public synchronized void easyConvert(Point ref) {
		int section = -1;
		int index = -1;
		
		synchronized(parts) {
			for (int x = 0; x < parts.size(); x++) {
				List<PathObject> pobjs = parts.get(x);
				
				for(int y = 0; y < pobjs.size(); y++) {
					PathObject po = pobjs.get(y);
					
					List<Point> points = po.getPoints();
			
					//find PathObject with this point to move
					if (points != null) {
						for(Point p : points) {
							if(p.x == ref.x && p.y == ref.y) {
								section = x;
								index = y;
								
								break;
							}
						}
						
						if(index != -1) break;
					}
				}
				
				if(section != -1) {
					break;
				}
			}
			
			
			
			if(section != -1 && index != -1) {

				List<PathObject> pobjs = parts.get(section);
				PathObject pobj = pobjs.get(index);
				List<Point> points;
				Point curvePoint;
				Point endPoint;
	
				switch(pobj.type) {
					case PathObject.CLOSE:
						break;
					case PathObject.MOVE_TO:
						break;
					case PathObject.LINE_TO:
						PathObject po = pobjs.remove(index);
						
						points = po.getPoints();
						
						//if followed by a line, turn it into a curve as well
						if(index < pobjs.size()) {
							PathObject po1 = pobjs.remove(index);

							if(po1 != null && po1.type == PathObject.LINE_TO) {
								List<Point> nextPathPts = po1.getPoints();

								if(nextPathPts != null) {
									if(!nextPathPts.isEmpty()) {
										curvePoint = points.get(0);
										Point p0 = nextPathPts.get(0);
										
										Line line = new Line(curvePoint, p0);
										curvePoint = line.getCenter();
										
										PathObject curve = new QuadTo(curvePoint.x, curvePoint.y, p0.x, p0.y);
										pobjs.add(index, curve);
									}
								}
							} else {
								pobjs.add(index, po1);
							}
						}
						
						
						
						//replace this line with a QuadTo whose control point is the segment's center
						curvePoint = points.get(0);
						
						Point p0 = curvePoint;
						endPoint = curvePoint;
						
						if(index > 0) {
							PathObject po2 = pobjs.get(index -1);
							if(po2 != null) {
								List<Point> previousPoints = po2.getPoints();
								if(previousPoints != null && !previousPoints.isEmpty()) {
									p0 = previousPoints.get(previousPoints.size() - 1);
								}
							}
						}

						Line line = new Line(p0, endPoint);
						curvePoint = line.getCenter();
						
						PathObject curve = new QuadTo(curvePoint.x, curvePoint.y, endPoint.x, endPoint.y);
						pobjs.add(index, curve);
						
						
						break;
					case PathObject.QUAD_TO:
						PathObject po1 = pobjs.remove(index);
						
						points = po1.getPoints();
						
						if(points != null) {
							if(!points.isEmpty()) {
								endPoint = points.get(1);
								
								//if followed by a quadTo or cubic, replace it with a line to its end point
								if(index < pobjs.size()) {
									PathObject po2 = pobjs.remove(index);

									if(po2 != null && (po2.type == PathObject.QUAD_TO || po2.type == PathObject.CUBIC_TO)) {
										List<Point> nextPathPts = po2.getPoints();

										if(nextPathPts != null) {
											if(!nextPathPts.isEmpty()) {
												Point p1 = nextPathPts.get(nextPathPts.size() - 1);
												
												pobjs.add(index, new LineTo(p1.x, p1.y));
											}
										}
									} else {
										pobjs.add(index, po2);
									}
								}

								//replace this curve with a LineTo
								pobjs.add(index, new LineTo(endPoint.x, endPoint.y));
							}
						}
						
						
						break;
					case PathObject.CUBIC_TO:
						po1 = pobjs.remove(index);
						
						points = po1.getPoints();
						
						if(points != null) {
							if(!points.isEmpty()) {
								endPoint = points.get(2);
								
								//if followed by a quadTo or cubic, replace it with a line to its end point
								if(index < pobjs.size()) {
									PathObject po2 = pobjs.remove(index);

									if(po2 != null && (po2.type == PathObject.QUAD_TO || po2.type == PathObject.CUBIC_TO)) {
										List<Point> nextPathPts = po2.getPoints();

										if(nextPathPts != null) {
											if(!nextPathPts.isEmpty()) {
												Point p1 = nextPathPts.get(nextPathPts.size() - 1);
												
												pobjs.add(index, new LineTo(p1.x, p1.y));
											}
										}
									} else {
										pobjs.add(index, po2);
									}
								}

								//replace this curve with a LineTo
								pobjs.add(index, new LineTo(endPoint.x, endPoint.y));
							}
						}
						
						
						break;
				}

				this.reconstruct();
			}
		}
		
	}

	/**
	 * Delete PathObject defined by the endpoint ref
	 */
	public synchronized void delete(Point ref) {
		int section = -1;
		int index = -1;
		int nextIndex = -1;
		int previousIndex = -1;

		synchronized(parts) {
			for (int x = 0; x < parts.size(); x++) {
				List<PathObject> part = parts.get(x);

				for(int y = 0; y < part.size(); y++) {
					PathObject po = part.get(y);

					List<Point> points = po.getPoints();

					//find PathObject holding this exact point
					if (points != null) {
						for(Point p : points) {
							if(p == ref) {
								section = x;
								index = y;

								if(y > 0) {
									previousIndex = y-1;
								}

								// nextIndex is set only when another segment follows in the same
								// subpath.
								if(y <= part.size()-2) {
									nextIndex = y+1;
								}

								break;
							}
						}

						if(index != -1) break;
					}
				}

				if(section != -1) {
					break;
				}
			}

			if(section != -1 && index != -1) {
				List<PathObject> part = parts.get(section);

				PathObject po = part.get(index);
				PathObject po1 = null;
				PathObject po2 = null;

				List<Point> pathPts = null;

				switch(po.type) {
					case PathObject.MOVE_TO:
						Debugger.print("Path Type = MOVE_TO");
						
						//the following segment becomes the new start of the path
						po = part.remove(index);
						
						if(nextIndex != -1) {
							// The next segment is removed too; its end point becomes the new move,
							// so the subpath loses two segments and gains one.
							po1 = part.remove(index);

							pathPts = po1.getPoints();

							if(pathPts != null) {
								if(!pathPts.isEmpty()) {
									Point p0 = pathPts.get(pathPts.size() -1);

									po2 = new MoveTo(p0.x, p0.y);
									part.add(index, po2);
								}
							}
						}

						break;
					case PathObject.LINE_TO:
						Debugger.print("Path Type = LINE_TO");
						
						po = part.remove(index);
						break;
					case PathObject.QUAD_TO:
						Debugger.print("Path Type = QUAD_TO");
						
						po = part.remove(index);

						pathPts = po.getPoints();

						if(pathPts != null) {
							if(!pathPts.isEmpty()) {
								Point p0 = pathPts.get(0);
								Point p1 = pathPts.get(1);
								
								// Deleting the end point of a quad that is followed by more
								// segments drops it fully; otherwise a line to its end point
								// stays.
								if(p0 == ref || nextIndex == -1) {
									PathObject p = getLesserPathObject(po);
									if(p != null) part.add(index, p);
								}
							}
						}

						break;
					case PathObject.CUBIC_TO:
						Debugger.print("Path Type = CUBIC_TO");
						
						po = part.remove(index);

						pathPts = po.getPoints();

						if(pathPts != null) {
							if(!pathPts.isEmpty()) {
								Point p0 = pathPts.get(0);
								Point p1 = pathPts.get(1);
								Point p2 = pathPts.get(2);

								// For a cubic, deleting either control point or the last segment
								// keeps a quad in its place; deleting the end point of an inner
								// cubic drops it.
								if(p0 == ref || p1 == ref || nextIndex == -1) {
								
									PathObject p = getLesserPathObject(po);
									if(p != null) part.add(index, p);
								}
							}
						}
						
						break;
				}

				this.reconstruct();
			}
		}
	}
	
	/**
	 * Returns one degree simpler segment: line to move at its point, quad to a line to its end,
	 * cubic to a quad whose control is the middle of its two controls. Returns null for a move or
	 * any other type.
	 */
	private PathObject getLesserPathObject(PathObject po) {
		Debugger.print("getLesser()");
		
		PathObject p = null;
		
		if(po != null) {
			switch(po.type) {
				case PathObject.MOVE_TO:
					Debugger.print("MoveTo");
					
					break;
				case PathObject.LINE_TO:
					Debugger.print("LineTo");
					
					List<Point> pathPts = po.getPoints();
					
					if(pathPts != null) {
						if(!pathPts.isEmpty()) {
							Point p0 = pathPts.get(0);
							
							p = new MoveTo(p0.x, p0.y);
						}
					}
					
					break;
				case PathObject.QUAD_TO:
					Debugger.print("QuadTo");
					
					pathPts = po.getPoints();
					
					if(pathPts != null) {
						if(!pathPts.isEmpty()) {
							Point p1 = pathPts.get(1);
							
							p = new LineTo(p1.x, p1.y);
						}
					}
					
					break;
				case PathObject.CUBIC_TO:
					Debugger.print("CubicTo");
					
					pathPts = po.getPoints();
					
					if(pathPts != null) {
						if(!pathPts.isEmpty()) {
							Point p0 = pathPts.get(0);
							Point p1 = pathPts.get(1);
							Line a = new Line(p0, p1);
							
							Point pa = a.getCenter();
							
							Point p2 = pathPts.get(2);
							
							// Example: controls (0,0) and (4,2) with end (6,6) give a quad with
							// control (2,1) and end (6,6).
							p = new QuadTo(pa.x, pa.y, p2.x, p2.y);
						}
					}
					
					break;
			}
		}
		
		return p;
	}
	
	/**
	 * Export to SVG
	 */
	public synchronized void toSVG(String ref, BufferedWriter buf) throws IOException {
		// True while a path element is open; consecutive move, line and curve segments share one d
		// attribute, and shape segments each close it first.
		boolean pathing = false;

		synchronized(parts) {
			for(List<PathObject> p: parts) {
				for(PathObject pathObj : p) {
					switch(pathObj.type) {
					case PathObject.CLOSE:
					case PathObject.MOVE_TO:
					// A move or close inside an open path gets a space before its own text; with
					// no break it falls through so a move or close can also open a new path
					// element.
					if(pathing)
						buf.write(" ");
						case PathObject.LINE_TO:
						case PathObject.QUAD_TO:
						case PathObject.CUBIC_TO:
							if(!pathing) {
								pathing = true;
								buf.write("<path "+(ref != null? "id=\""+ ref+"\" " : "")+"d=" + '"');
							}
							break;
						case PathObject.ARC:
						case PathObject.OVAL:
						case PathObject.RECT:
						case PathObject.ROUND_RECT:
							if(pathing) {
								pathing = false;
								buf.write("\"/>\n");
							}
							break;
					}

					// Written for every segment, so shape segments follow the closed path element
					// as their own markup.
					buf.write(pathObj.toSVG());
				}
			}
			if(pathing)
				buf.write("\"/>\n");
		}
	}	
	
}
