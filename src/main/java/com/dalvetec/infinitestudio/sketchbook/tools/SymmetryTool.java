/*
 * Kaleidoscope-style symmetry guide kept in static state: a center point, a plane count, a
 * rotation angle and a mask width. draw fills a canvas with one wedge of the source bitmap
 * repeated around the center. It then paints a translucent mask, the wedge borders and the center
 * handles on top. onDown decides from the touch position whether a drag moves the center or turns
 * the angle, and onMove applies that choice. init must run first because it sets the paints, the
 * bounds and the two matrices that draw uses.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

public class SymmetryTool {

    static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint normal = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint srcIn = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static float px;
    private static float py;
    /**
     * Number of wedges around the center; 6 gives wedges of 60 degrees.
     */
    private static float planes;
    /**
     * Rotation of the pattern in radians, since draw passes it to Math.toDegrees and to the
     * trigonometric functions.
     */
    private static float angle;
    /**
     * Used with π to place the two mask lines at ± π·mask from the normal line; 1/6 puts them 30
     * degrees each side, one wedge wide in total.
     */
    private static float mask;
    private static boolean reflect;
    private static RectF bounds;
    /**
     * matrix carries bitmap coordinates onto the canvas and reverseMatrix maps canvas coordinates
     * back; px and py are kept in canvas coordinates.
     */
    private static Matrix matrix;
    private static Matrix reverseMatrix;
    private static int editCase;
    private static float downX;
    private static float downY;
    private static float downPx;
    private static float downPy;
    private static float downAngle;

    final static public int NONE = 0, MOVE = 1, ROTATE = 2;
    /**
     * MASK is the bitwise union of MOVE and ROTATE, value 3.
     */
    final static public int MASK = ROTATE | MOVE;

    public static void init(RectF bounds, Matrix matrix, Matrix reverseMatrix){
        px = Camera.w / 2;
        py = Camera.h / 2;
        planes = 6;
        angle = 0.2f;
        mask = 1 / planes;
        reflect = true;
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.BLACK);
        stroke.setStrokeWidth(2);
        stroke.setAlpha(200);
        normal.setStyle(Paint.Style.STROKE);
        normal.setColor(Color.GRAY);
        normal.setStrokeWidth(2);
        normal.setAlpha(200);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(Color.WHITE);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAlpha(100);

        srcIn.setStyle(Paint.Style.FILL);
        srcIn.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        SymmetryTool.bounds = bounds;
        SymmetryTool.matrix = matrix;
        SymmetryTool.reverseMatrix = reverseMatrix;
    }

    public static void draw(Canvas canvas, Bitmap bitmap){
        // A fresh tile the size of bounds is built on each call and recycled after the loop.
        Bitmap tile = Bitmap.createBitmap((int)bounds.width(), (int)bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas tileCanvas = new Canvas(tile);
        Path path = new Path();

        // a is the wedge width in radians and z the start of wedge 0, so wedge 0 is centered on
        // angle; with 6 planes and angle 0.2, z is about 0.2 - 0.524 = -0.324.
        float a = (float)(Math.PI * 2 / planes);
        float z = angle - (a / 2);
        // r is twice the larger side of bounds, longer than its diagonal, so each triangle's far
        // edge lies outside bounds while the center is inside them.
        float r = 2 * Math.max(bounds.width(), bounds.height());
        // Draw the source bitmap rotated into each wedge around the center
        for(int i = 0; i < planes; i++){
            Point pxy = new Point(px, py);
            // The local px and py shadow the fields: the center is mapped into the bitmap's space
            // so the clip path and rotation line up with the source pixels.
            pxy.transform(reverseMatrix);
            float px = pxy.x;
            float py = pxy.y;
            float from = z + (i * a);
            float to = z + ((i + 1) * a);
            path.rewind();
            path.moveTo(px, py);
            path.lineTo((float)(px + (r * Math.cos(from))), (float)(py + (r * Math.sin(from))));
            path.lineTo((float)(px + (r * Math.cos(to))), (float)(py + (r * Math.sin(to))));
            path.close();
            tile.eraseColor(0);
            Matrix m = new Matrix();
            // Rotating the source by i wedges around the center moves the content of wedge 0
            // (angles z to z + a) into wedge i, so every wedge repeats the same slice.
            m.postRotate((float)Math.toDegrees(i * a), px, py);
            tileCanvas.save();
            tileCanvas.clipPath(path);
            tileCanvas.drawBitmap(bitmap, m, null);
            tileCanvas.restore();
            // Each clipped tile is drawn back through matrix, so the wedges build up on the canvas
            // one per pass.
            canvas.drawBitmap(tile, matrix, null);
        }
        tile.recycle();
        // From here the static px and py are used again, in canvas coordinates, for the on-screen
        // guide.
        Line normalLine = new Line(px, py, (float)(px + Camera.w * 2 * Math.cos(0)), (float)(py + Camera.w * 2 * Math.sin(0)));
        Line maskLine1 = new Line(px, py, (float)(px + Camera.w * 4 * Math.cos(Math.PI * mask)), (float)(py + Camera.w * 4 * Math.sin(Math.PI * mask)));
        Line maskLine2 = new Line(px, py, (float)(px + Camera.w * 4 * Math.cos(-Math.PI * mask)), (float)(py + Camera.w * 4 * Math.sin(-Math.PI * mask)));

        canvas.save();
        // Rotating the canvas by angle lets the guide be built around angle 0 and still follow the
        // pattern's rotation.
        canvas.rotate((float)Math.toDegrees(angle), px, py);
        path.rewind();
        // The mask is a rectangle three screen sizes wide plus a second contour from the center
        // along both mask lines and around the far corners; mask above 0.5 puts the lines past 90
        // degrees, so the else branch also goes around the left corners.
        path.addRect(new RectF(-Camera.w, -Camera.h, Camera.w * 2, Camera.h * 2), Path.Direction.CW);
        path.moveTo(px, py);
        if(mask <= 0.5f) {
            path.lineTo(maskLine1.x2, maskLine1.y2);
            path.lineTo(Camera.w * 2, Camera.h * 2);
            path.lineTo(Camera.w * 2, -Camera.h);
            path.lineTo(maskLine2.x2, maskLine2.y2);
        }
        else {
            path.lineTo(maskLine1.x2, maskLine1.y2);
            path.lineTo(-Camera.w, Camera.h * 2);
            path.lineTo(Camera.w * 2, Camera.h * 2);
            path.lineTo(Camera.w * 2, -Camera.h);
            path.lineTo(-Camera.w, -Camera.h);
            path.lineTo(maskLine2.x2, maskLine2.y2);
        }
        path.lineTo(px, py);
        canvas.drawPath(path, maskPaint);

        canvas.drawLine(normalLine.x1, normalLine.y1, normalLine.x2, normalLine.y2, stroke);
        a = (float)(Math.PI * 2 / planes);
        // z is reset to -a/2 because the canvas is already rotated by angle; these lines are the
        // wedge borders.
        z = -a / 2;
        for(int i = 0; i < planes; i++){
            float d = z + (i * a);
            canvas.drawLine(px, py, (float)(px + Camera.w * 2 * Math.cos(d)), (float)(py + Camera.w * 2 * Math.sin(d)), stroke);
        }
        // The circle and arcs are drawn in the rotated frame around the center, so they turn with
        // angle.
        canvas.drawCircle(px, py, 100, stroke);
        canvas.drawArc(new RectF(px - 150, py - 150, px + 150, py + 150), 110 + 10, 120, true, stroke);
        canvas.drawArc(new RectF(px - 150, py - 150, px + 150, py + 150), -50 + 10, 80, true, stroke);
        canvas.restore();
    }

    public static void onDown(float x, float y){
        editCase = NONE;
        // A touch within 20 pixels of the center starts a move; downX and downY then track the
        // last finger position.
        if(UsefulMethods.dist(x, y, px, py) < 20){
            editCase = MOVE;
            downX = x;
            downY = y;
        }
        else{
            // These lines rebuild the guide geometry with angle added directly, because here no
            // rotated canvas applies it.
            Line normalLine = new Line(px, py, (float)(px + Camera.w * 2 * Math.cos(angle)), (float)(py + Camera.w * 2 * Math.sin(angle)));
            Line maskLine1 = new Line(px, py, (float)(px + Camera.w * 4 * Math.cos(angle + Math.PI * mask)), (float)(py + Camera.w * 4 * Math.sin(angle + Math.PI * mask)));
            Line maskLine2 = new Line(px, py, (float)(px + Camera.w * 4 * Math.cos(angle - Math.PI * mask)), (float)(py + Camera.w * 4 * Math.sin(angle - Math.PI * mask)));
            Point xy = new Point(x, y);
            Point normPoint = normalLine.getClosestPoint(xy, 5);
            Point maskPoint1 = maskLine1.getClosestPoint(xy, 5);
            Point maskPoint2 = maskLine2.getClosestPoint(xy, 5);
            float normDist = UsefulMethods.dist(x, y, normPoint.x, normPoint.y);
            float maskDist1 = UsefulMethods.dist(x, y, maskPoint1.x, maskPoint1.y);
            float maskDist2 = UsefulMethods.dist(x, y, maskPoint2.x, maskPoint2.y);
            // ROTATE is chosen only when the normal line is nearer than both mask lines and within
            // 20 pixels; otherwise editCase stays NONE and onMove changes nothing.
            if(normDist < maskDist1 && normDist < maskDist2 && normDist < 20){
                editCase = ROTATE;
            }
        }
    }

    public static void onMove(float x, float y){
        Line line = new Line(px, py, x, y);
        float ang = line.getAngle();
        switch(editCase){
            case MOVE:
                // Adds the change since the previous event, then updates downX and downY, so each
                // move applies only its own increment.
                px += x - downX;
                py += y - downY;
                downX = x;
                downY = y;
                break;
            case ROTATE:
                // angle becomes the direction from the center to the finger, as Line.getAngle
                // reports it.
                angle = ang;
                break;
        }
    }

    /**
     * Nothing to finish on release; the next onDown resets editCase.
     */
    public static void onUp(){

    }

}
