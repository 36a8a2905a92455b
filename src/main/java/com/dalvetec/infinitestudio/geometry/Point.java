/*
 * Holds a mutable 2D point plus a pressure value, and draws, transforms, copies and serialises it.
 * Coordinates go to a stream as two 4-byte floats, x then y. load reads them back through a
 * ByteBuffer the caller supplies, rewinding it after each float so the same buffer serves both
 * reads.
 */
package com.dalvetec.infinitestudio.geometry;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Point {

    /**
     * pressure is never saved, loaded or passed on by copy, so it stays 0 on a copy.
     */
    public float x=0, y=0, pressure=0;

    public Point(float x,float y){
        this.x=x;
        this.y=y;
    }

    public void draw(Canvas c, Paint p){
        // Fills the one-pixel square whose bottom-right corner is this point.
        c.drawRect(x-1, y-1, x, y, p);
    }

    public String toString(){
        return "{ "+x+", "+y+" }";
    }

    public void transform(Matrix m){
        float[] a = new float[]{x,y};
        m.mapPoints(a);
        x=a[0];
        y=a[1];
    }

    /**
     * ByteBuffer defaults to big-endian, so each float becomes four bytes, most significant first,
     * giving 8 bytes per point.
     */
    public void save(FileOutputStream fo) throws IOException {
        fo.write(ByteBuffer.allocate(4).putFloat(x).array());
        fo.write(ByteBuffer.allocate(4).putFloat(y).array());
    }

    /**
     * The buffer needs a capacity of at least 4 and position 0 on entry. y is read only when the
     * first byte of x is not end of stream.
     */
    public void load(InputStream buf, ByteBuffer buffer) throws IOException {
        int i=buf.read();
        buffer.put((byte) i);
        if(i!=-1) {
            for (int k = 1; k < 4; k++) {
                buffer.put((byte) buf.read());
            }
            ((Buffer) buffer).rewind();
            x = buffer.getFloat();
            ((Buffer) buffer).rewind();

            i=buf.read();
            buffer.put((byte)i);
            if(i!=-1) {
                for (int k = 1; k < 4; k++) {
                    buffer.put((byte) buf.read());
                }
                ((Buffer) buffer).rewind();
                y = buffer.getFloat();
                ((Buffer) buffer).rewind();
            }
        }
    }

    public Point copy(){
        return new Point(x, y);
    }
}
