/*
 * Holds one page of a drawing as an ordered stack of layers, where index 0 is drawn first and sits
 * at the bottom, plus the index of the selected layer. Layer pixels live in the project folder as
 * files named "layer_<id>" with small "preview_<id>" copies, and most edits rewrite those files
 * and then call Sketchbook.load to rebuild state. Full-page images are built from three shared
 * bitmaps in BitmapManager (layers below the selection, the selection itself, layers above it).
 * createBottom, createTop and createSelected fill those bitmaps, so they must run before
 * savePreview, saveExport or getExport read them. save and load write and read the page's id,
 * layer count, selection and visibility in one fixed byte order.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class Page extends Frame
{

    /**
     * Divisor from canvas size to layer thumbnail size; a 1600x1200 canvas gives 200x150
     * thumbnails in getLayerThumb.
     */
    public static final float THUMB_FACTOR = 8f;
    /**
     * Kept in bottom-to-top order: drawing index 0 first and the last index last gives the
     * stacking used by createBottom, createTop and getLayer(x, y, ...).
     */
    public List<Layer> layers = new LinkedList<Layer>();
    /**
     * Index into layers; it can drift out of range between edits, so readers go through
     * getSelected, which clamps it.
     */
    public int selected = 0;
    private int prevId;
    /**
     * Written as a two-byte 1 or 0 at the end of save and read back by load.
     */
    boolean visible = true;

    /**
     * Bitmap filtering applies whenever a cached composite bitmap is drawn onto a new canvas.
     */
    private Paint filter = new Paint(Paint.FILTER_BITMAP_FLAG);

    public Page()
    {
    }

    /**
     * The first layer is given the same id as the page.
     */
    public Page(int id) {
        this.id = id;
        layers.add(new Layer(id));
    }

    /**
     * Only adds the given layer; the page id is not set here.
     */
    public Page(Layer l)
    {
        layers.add(l);
    }

    /**
     * Copies a page under new ids: the first layer takes the next frame number from Sketchbook and
     * each later layer takes the following integer, without further getNextFrame calls; with frame
     * 10 and three layers the copies get ids 10, 11 and 12. Layer settings and object copies are
     * taken over, and each layer's pixel and preview files are duplicated under the new id. The
     * new page's own id is not assigned here.
     */
    public Page(Page page) {
        Sketchbook.getNextFrame();
        int i = Sketchbook.frame;
        for (Layer aLayer : page.layers) {
            Layer layer = new Layer(i);
            layer.visible = aLayer.visible;
            layer.opacity = aLayer.opacity;
            layer.object = aLayer.object != null ? aLayer.object.copy() : null;
            layer.isObject = aLayer.isObject;

            // An IOException is printed and the layer is still added, so a copy can exist without
            // its files.
            try {
                //Save layers and previews
                FileManager.duplicate(FileManager.getProjectsPath() + File.separator +
                        Main.projectName, "layer_" + aLayer.id, "layer_" + layer.id);

                FileManager.duplicate(FileManager.getProjectsPath() + File.separator +
                        Main.projectName, "preview_" + aLayer.id, "preview_" + layer.id);

            } catch (IOException e) {
                e.printStackTrace();
            }

            layers.add(layer);
            i++;
        }
    }

    /**
     * Pages draw nothing themselves; their images come from layers and the shared bitmaps.
     */
    @Override
    public void draw(Canvas canvas)
    {
    }

    /**
     * The name does not include the page id; pages keep their preview apart only by the folder
     * they are saved into.
     */
    public String getPreviewPath()
    {
        return "preview";
    }

    public String getThumbPath()
    {
        return getPreviewPath() + "_thumb";
    }

    /**
     * Always returns a layer: an empty page gets a fresh layer under a new frame number first, and
     * the index is then clamped into range, so with 3 layers a selection of 5 becomes 2 and -1
     * becomes 0.
     */
    public Layer getSelected() {
        if (layers.isEmpty()) {
            Sketchbook.getNextFrame();
            Layer layer = new Layer(Sketchbook.frame);
            layers.add(layer);
        }
        if (selected > layers.size() - 1) {selected = layers.size() - 1;}
        if (selected < 0) {selected = 0;}
        return layers.get(selected);
    }

    /**
     * Composites paper, lower layers, the selected layer and upper layers into a canvas-sized
     * image, then saves it as a full JPEG and a quarter-size thumbnail. It returns early on a zero
     * camera size because Bitmap.createBitmap rejects zero dimensions.
     */
    public void savePreview() {
        Debugger.print("SAVING PREVIEW");
        if (Camera.w == 0 || Camera.h == 0) {return;}
        Bitmap myImage = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myImage);
        PaperManager.draw(canvas);
        Matrix m = new Matrix();
        if(BitmapManager.getBottomLayersBitmap() != null) {
            canvas.drawBitmap(BitmapManager.getBottomLayersBitmap(), m, filter);
        }
        // Object layers are never drawn into the current layer bitmap (see createSelected), so
        // they draw themselves. A raster layer uses the cached bitmap only when it is visible at
        // opacity 1; otherwise the layer draws itself.
        if (getSelected().isObject) {
            canvas.save();
            canvas.concat(m);
            getSelected().draw(canvas);
            canvas.restore();
        } else if (getSelected().opacity == 1 && getSelected().visible
                && BitmapManager.getCurrentLayerBitmap() != null) {
            canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), m, filter);
        } else {
            canvas.save();
            canvas.concat(m);
            getSelected().draw(canvas);
            canvas.restore();
        }
        if(BitmapManager.getTopLayersBitmap() != null) {
            canvas.drawBitmap(BitmapManager.getTopLayersBitmap(), m, filter);
        }
        // Quality 100 is the highest JPEG quality; JPEG has no alpha, which is why paper is drawn
        // first as the backdrop.
        Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myImage.compress(compressor, 100, bytes);
        FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, getPreviewPath(), bytes.toByteArray());

        // Quarter-size copy with filtering, e.g. 1600x1200 becomes 400x300; the literal name
        // "preview_thumb" equals getThumbPath, so loadThumb finds it.
        myImage = Bitmap.createScaledBitmap(myImage, myImage.getWidth() / 4, myImage.getHeight() / 4, true);
        bytes = new ByteArrayOutputStream();
        myImage.compress(compressor, 100, bytes);
        FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "preview_thumb", bytes.toByteArray());
    }

    /**
     * Decodes the page preview from the project folder; the stream is handed straight to the
     * decoder.
     */
    public Bitmap loadPreview() {
        return BitmapFactory.decodeStream(FileManager.getFile(FileManager.getProjectsPath() +
                File.separator + Main.projectName, getPreviewPath()));
    }

    /**
     * Prefers the saved thumbnail; when that file is absent it decodes the full preview with
     * inSampleSize 8, which makes the decoder return an image 1/8 of each dimension, so a
     * 1600x1200 preview loads as 200x150.
     */
    public Bitmap loadThumb() {
        FileInputStream fileIn = FileManager.getFile(FileManager.getProjectsPath() +
                File.separator + Main.projectName, getThumbPath());
        Bitmap bitmap;
        if (fileIn != null) {
            bitmap = BitmapFactory.decodeStream(fileIn);
        } else {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inSampleSize = 8;
            bitmap = BitmapFactory.decodeStream(FileManager.getFile(FileManager.getProjectsPath() +
                    File.separator + Main.projectName, getPreviewPath()), null, ops);
        }
        return bitmap;
    }

    /**
     * Layout, each field big-endian as ByteBuffer writes by default: int page id, int layer count,
     * int selected index, each layer's own record from save2, then a short visibility flag. load
     * reads the same fields in the same order, so both must change together.
     */
    public void save(FileOutputStream fo) throws IOException {
        fo.write(ByteBuffer.allocate(4).putInt(this.id).array());
        fo.write(ByteBuffer.allocate(4).putInt(layers.size()).array());
        //Added in version 6
        fo.write(ByteBuffer.allocate(4).putInt(selected).array());
        for(Layer layer : layers) {
            layer.save2(fo);
        }

        fo.write(ByteBuffer.allocate(2).
                putShort(visible?(short)1:(short)0).
                array());
    }

    /**
     * Reads the layout written by save, gated by format version: the page id is present only when
     * the version is above 3, and the selected index only from version 6. Each field checks only
     * its first byte for end of stream and returns early, leaving that field and all later ones
     * unchanged; a -1 read for the other bytes of a field is stored as byte 0xFF.
     */
    public void load(BufferedInputStream buf, int version) throws IOException {
        if(version > 3) {
            ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
            int read = buf.read();
            buffer.put((byte)read);
            if(read == -1){return;}
            for (int i = 1; i < 4; i++) {
                buffer.put((byte)buf.read());
            }
            buffer.rewind();
            this.id = buffer.getInt();
        }

        ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
        int read = buf.read();
        buffer.put((byte)read);
        if(read == -1) {return;}
        for (int i = 1; i < 4; i++) {
            buffer.put((byte)buf.read());
        }
        buffer.rewind();
        // This local shadows the layers field, so the list itself is reached as this.layers below.
        int layers = buffer.getInt();
        Debugger.print("layers = " + layers);

        int selectedLayer = 0;
        if(version >= 6) {
            buffer = ByteBuffer.wrap(new byte[4]);
            read = buf.read();
            buffer.put((byte)read);
            if(read == -1) {return;}
            for (int i = 1; i < 4; i++) {
                buffer.put((byte)buf.read());
            }
            buffer.rewind();
            selectedLayer = buffer.getInt();
        }


        // Loaded layers are appended after any layers the page already holds rather than replacing
        // them.
        for(int i = 0; i < layers; i++) {
            Layer layer = Layer.load2(buf, version);
            this.layers.add(layer);
        }

        // The stored selection is applied only when it indexes a loaded layer; otherwise selected
        // keeps its previous value.
        if(selectedLayer >= 0 && selectedLayer < this.layers.size()) {
            this.selected = selectedLayer;
        }

        buffer = ByteBuffer.wrap(new byte[2]);
        read = buf.read();
        buffer.put((byte)read);
        if(read == -1){return;}
        for (int i = 1; i < 2; i++) {
            buffer.put((byte)buf.read());
        }
        buffer.rewind();
        short flags = buffer.getShort();
        Debugger.print("flags = " + flags);
        // Only a flag of exactly 1 means visible; any other value hides the page.
        this.visible = (flags==1);
    }

    /**
     * Largest id among the page and its layers, never below 0 because the running maximum starts
     * at 0.
     */
    public int getMaxId() {
        int maxId = 0;
        maxId = Math.max(maxId,id);
        for (Layer layer : layers) {
            maxId = Math.max(maxId, layer.id);
        }
        return maxId;
    }


    /**
     * Builds a small white-backed thumbnail for layer i. Raster layers decode "preview_<id>" and
     * fall back to the full "layer_<id>" file; object layers skip files and are drawn at 1/8
     * scale. Returns null for a raster layer whose files are missing or undecodable.
     */
    public Bitmap getLayerThumb(int i) {
        boolean isObject = layers.get(i).isObject;

        //Try to load the preview, then the layer if the preview does not exist
        Bitmap temp = null;
        if(!isObject) {
            //Don't need preview if there is an object layer, just create it
            FileInputStream fileIn = FileManager.getFile(FileManager.getProjectsPath() +
                    File.separator + Main.projectName, "preview_"+ layers.get(i).id);
            // No preview file yet, so the full-size layer image is used and scaled down below.
            if(fileIn == null) {
                fileIn = FileManager.getFile(FileManager.getProjectsPath() +
                        File.separator + Main.projectName, "layer_"+ layers.get(i).id);
            }
            temp = BitmapFactory.decodeStream(fileIn);
            if(fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {}
            }
        }

        Bitmap thumb = null;
        Canvas thumbCanvas = null;
        if(temp != null) {
            //Small images are already preview sized
            if(temp.getWidth() < Camera.w/4) {
                //No need to transform the layer
                thumb = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(), Bitmap.Config.ARGB_8888);
                thumbCanvas = new Canvas(thumb);
                thumbCanvas.drawColor(Color.WHITE);
                Matrix m = new Matrix();
                thumbCanvas.drawBitmap(temp, m, null);
            } else {
                // Output is canvas size divided by 8, with the full image drawn at scale 0.125 so
                // it fills the thumbnail exactly.
                thumb = Bitmap.createBitmap((int)(Camera.w/Page.THUMB_FACTOR), (int)(Camera.h/Page.THUMB_FACTOR), Bitmap.Config.ARGB_8888);
                thumbCanvas = new Canvas(thumb);
                thumbCanvas.drawColor(Color.WHITE);
                Matrix m = new Matrix();
                float zoom = 1f/Page.THUMB_FACTOR;
                m.postScale(zoom, zoom);
                thumbCanvas.drawBitmap(temp, m, null);
            }
        } else if(isObject){
            thumb = Bitmap.createBitmap((int)(Camera.w/Page.THUMB_FACTOR), (int)(Camera.h/Page.THUMB_FACTOR), Bitmap.Config.ARGB_8888);
            thumbCanvas = new Canvas(thumb);
            thumbCanvas.drawColor(Color.WHITE);
            thumbCanvas.save();
            float zoom = 1f/Page.THUMB_FACTOR;
            thumbCanvas.scale(zoom, zoom);
            layers.get(i).draw(thumbCanvas);
            thumbCanvas.restore();
        }

        //Draw through the thumb if the layer is hidden (or opacity 0)
        if(thumbCanvas != null && (!layers.get(i).visible || layers.get(i).opacity == 0)) {
            Path path = new Path();
            path.moveTo(-Camera.w/16f, 0);
            path.lineTo(0, Camera.h/8f);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.rgb(200, 200, 200));
            for(int l = 0; l < 20; l++) {
                thumbCanvas.drawPath(path, paint);
                path.offset((Camera.w/8f+Camera.w/16f)/20f, 0);
            }
        }


        return thumb;
    }

    /**
     * Removes layers whose ids were already seen, using the caller's list as a running set shared
     * across calls: this page's id is added first, then each kept layer's id, so calling it page
     * after page drops any layer id that appeared earlier. The caller's list is modified.
     */
    public void clean(List<Integer> layers) {
        List<Layer> removals = new LinkedList<Layer>();
        layers.add(id);
        for(Layer layer : this.layers) {
            boolean written = false;
            for(Integer i : layers) {
                // Integer is unboxed here, so ids compare by value rather than by reference.
                if(i == layer.id) {
                    //Id already seen, drop this layer
                    removals.add(layer);
                    written = true;
                    break;
                }
            }
            if(!written) {
                layers.add(layer.id);
            }

        }
        // Removal happens after the loop because removing from this.layers while iterating it
        // would throw ConcurrentModificationException.
        for(Layer layer : removals) {
            this.layers.remove(layer);
        }
    }

    /**
     * Deletes layer i and its pixel file, then keeps the selection on a sensible layer: with
     * selected 2, deleting index 1 moves it to 1 (same layer), deleting index 2 moves it to 1 (the
     * layer below). An emptied page gets a fresh layer, the index is clamped, and Sketchbook.load
     * rebuilds state.
     */
    public void delete(int i) {
        FileManager.delete(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_"+layers.get(i).id);
        layers.remove(i);
        if(i <= selected) {selected--;}
        if(layers.isEmpty()) {
            Sketchbook.getNextFrame();
            layers.add(new Layer(Sketchbook.frame));
        }
        if (selected > layers.size() - 1) {
            selected = layers.size() - 1;
        }
        if (selected < 0) {
            selected = 0;
        }
        Sketchbook.load();
    }

    /**
     * Inserts a copy at index i, pushing the original to i+1; object layers copy the object with
     * editing turned off, raster layers duplicate the pixel file under the new id. Incrementing
     * selected keeps it on the same layer it pointed to when it was at or above i.
     */
    public void duplicate(int i) {
        Sketchbook.getNextFrame();
        Layer layer = new Layer(Sketchbook.frame);
        Layer oldLayer = layers.get(i);
        if(oldLayer.isObject) {
            layer.object = oldLayer.object.copy();
            layer.object.editing = false;
            layer.isObject = true;
        } else {
            try {
                FileManager.duplicate(FileManager.getProjectsPath() + File.separator +
                        Main.projectName, "layer_" + layers.get(i).id, "layer_" + layer.id);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        layers.add(i, layer);
        selected++;
        Sketchbook.load();
    }

    /**
     * Turns layer i into a raster layer: it is drawn onto a canvas-sized bitmap, any object is
     * dropped, and the pixels are saved as "layer_<id>" with a 1/8 preview. Visibility and opacity
     * are then reset to shown and 1. The local named selected is layer i, not the selected index.
     */
    public void rasterize(int i) {
        Bitmap raster = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
        Canvas rasterCanvas = new Canvas(raster);
        Layer selected = layers.get(i);
        selected.object.editing = false;
        selected.draw(rasterCanvas);
        if(selected.isObject) {
            selected.object = null;
            selected.isObject = false;
        }
        Bitmap myImage;
        Bitmap.CompressFormat compressor;
        ByteArrayOutputStream bytes;

        myImage = raster;
        compressor = Bitmap.CompressFormat.PNG;
        bytes = new ByteArrayOutputStream();
        myImage.compress(compressor, 100 /*ignored for PNG*/, bytes);
        FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + selected.id, bytes.toByteArray());

        // 1/8 size without filtering, e.g. 1600x1200 gives 200x150, small enough to pass
        // getLayerThumb's "already preview sized" test.
        myImage = Bitmap.createScaledBitmap(myImage, (int)(myImage.getWidth()/8f), (int)(myImage.getHeight()/8f), false);
        compressor = Bitmap.CompressFormat.PNG;
        bytes = new ByteArrayOutputStream();
        myImage.compress(compressor, 100 /*ignored for PNG*/, bytes);
        FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "preview_" + selected.id, bytes.toByteArray());

        selected.visible = true;
        selected.opacity = 1;

        Sketchbook.load();
    }

    /**
     * Merges layer i into the layer directly below it, so it needs i > 0; index 0 does nothing.
     * The lower layer is drawn first and layer i over it on one canvas, and the result is saved
     * under the lower layer's id with a new preview. delete(i) then removes the upper layer and
     * its file and shifts the selection.
     */
    public void mergeDown(int i) {
        if(i > 0) {
            Bitmap merged = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
            Canvas mergedCanvas = new Canvas(merged);
            Layer bottom = layers.get(i-1);
            Layer selected = layers.get(i);
            // Editing is switched off on both objects before they are drawn into the merged image.
            if(bottom.object != null){bottom.object.editing = false;}
            if(selected.object != null){selected.object.editing = false;}
            bottom.draw(mergedCanvas);
            selected.draw(mergedCanvas);
            if(bottom.isObject) {
                bottom.object = null;
                bottom.isObject = false;
            }
            bottom.opacity = 1;
            Bitmap myImage;
            Bitmap.CompressFormat compressor;
            ByteArrayOutputStream bytes;

            myImage = merged;
            compressor = Bitmap.CompressFormat.PNG;
            bytes = new ByteArrayOutputStream();
            myImage.compress(compressor, 100 /*ignored for PNG*/, bytes);
            FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + bottom.id, bytes.toByteArray());

            myImage = Bitmap.createScaledBitmap(myImage, (int)(myImage.getWidth()/8f), (int)(myImage.getHeight()/8f), false);
            compressor = Bitmap.CompressFormat.PNG;
            bytes = new ByteArrayOutputStream();
            myImage.compress(compressor, 100 /*ignored for PNG*/, bytes);
            FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "preview_" + bottom.id, bytes.toByteArray());

            delete(i);
            Sketchbook.load();
        }
    }

    /**
     * Mirrors layer i left to right about the canvas centre. Object layers are transformed in
     * memory; raster layers are decoded, redrawn mirrored into a canvas-sized bitmap and saved
     * with a new 1/8 preview. When the file is missing or undecodable, the blank bitmap is what
     * gets saved.
     */
    public void flipHorizontal(int i) {
        Layer selected = layers.get(i);
        if(selected.isObject) {
            Matrix m = new Matrix();
            m.setScale(-1, 1, Camera.w/2, Camera.h/2);
            selected.object.transform(m);
        } else {
            Bitmap bit = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bit);
            Bitmap temp;
            Bitmap myImage;
            Bitmap.CompressFormat compressor;
            ByteArrayOutputStream bytes;

            FileInputStream fileIn = FileManager.getFile(FileManager.getProjectsPath() +
                    File.separator + Main.projectName, "layer_"+layers.get(i).id);
            if(fileIn != null) {
                temp = BitmapFactory.decodeStream(fileIn);
                try {
                    fileIn.close();
                } catch (IOException e) {}
                if(temp != null) {
                    Matrix m = new Matrix();
                    // setScale(-1, 1, px, py) maps x to 2*px - x; for a 1600-wide image px is 800,
                    // so x = 0 lands at 1600.
                    m.setScale(-1, 1, temp.getWidth()/2, temp.getHeight()/2);
                    canvas.drawBitmap(temp, m, null);
                }
            }

            myImage = bit;
            compressor = Bitmap.CompressFormat.PNG;
            bytes = new ByteArrayOutputStream();
            myImage.compress(compressor, 100 /*ignored for PNG*/, bytes);
            FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + layers.get(i).id, bytes.toByteArray());

            myImage = Bitmap.createScaledBitmap(myImage, (int)(myImage.getWidth()/8f), (int)(myImage.getHeight()/8f), false);
            compressor = Bitmap.CompressFormat.PNG;
            bytes = new ByteArrayOutputStream();
            myImage.compress(compressor, 100 /*ignored for PNG*/, bytes);
            FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "preview_" + layers.get(i).id, bytes.toByteArray());
        }
    }

    /**
     * Same as flipHorizontal but mirrors top to bottom, mapping y to 2*py - y about the vertical
     * centre.
     */
    public void flipVertical(int i) {
        Layer selected = layers.get(i);
        if(selected.isObject) {
            Matrix m = new Matrix();
            m.setScale(1, -1, Camera.w/2, Camera.h/2);
            selected.object.transform(m);
        } else {
            Bitmap bit = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bit);
            Bitmap temp;
            Bitmap myImage;
            Bitmap.CompressFormat compressor;
            ByteArrayOutputStream bytes;

            FileInputStream fileIn = FileManager.getFile(FileManager.getProjectsPath() +
                    File.separator + Main.projectName, "layer_"+layers.get(i).id);
            if(fileIn != null) {
                temp = BitmapFactory.decodeStream(fileIn);
                try {
                    fileIn.close();
                } catch (IOException e) {}
                if(temp != null) {
                    Matrix m = new Matrix();
                    m.setScale(1, -1, temp.getWidth()/2, temp.getHeight()/2);
                    canvas.drawBitmap(temp, m, null);
                }
            }

            myImage = bit;
            compressor = Bitmap.CompressFormat.PNG;
            bytes = new ByteArrayOutputStream();
            myImage.compress(compressor, 100 /*ignored for PNG*/, bytes);
            FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + layers.get(i).id, bytes.toByteArray());

            myImage = Bitmap.createScaledBitmap(myImage, (int)(myImage.getWidth()/8f), (int)(myImage.getHeight()/8f), false);
            compressor = Bitmap.CompressFormat.PNG;
            bytes = new ByteArrayOutputStream();
            myImage.compress(compressor, 100 /*ignored for PNG*/, bytes);
            FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "preview_" + layers.get(i).id, bytes.toByteArray());
        }
    }

    /**
     * Composites every layer below the selection into the shared bottom bitmap. At index 0 there
     * is nothing below, so the bitmap is only cleared.
     */
    public void createBottom() {
        if (selected == 0) {
            if (BitmapManager.getBottomLayersBitmap() != null) {
                BitmapManager.getBottomLayersBitmap().eraseColor(Color.TRANSPARENT);
            }
            return;
        }
        Bitmap bottom = BitmapManager.getBottomLayersBitmap();
        bottom.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bottom);
        // Layers are drawn in index order, so each later layer covers the ones before it, matching
        // the on-screen stacking.
        for (int i = 0; i < selected; i++) {
            Layer frame = layers.get(i);
            frame.draw(canvas);
        }
        Paint paint = new Paint();
        paint.setAlpha(0);
        canvas.drawPaint(paint);
    }

    /**
     * Composites every layer above the selection into the shared top bitmap. It is only cleared
     * when the top layer is selected.
     */
    public void createTop() {
        if (selected == layers.size() - 1) {
            if (BitmapManager.getTopLayersBitmap() != null) {
                BitmapManager.getTopLayersBitmap().eraseColor(Color.TRANSPARENT);
            }
            return;
        }
        Bitmap top = BitmapManager.getTopLayersBitmap();
        top.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(top);
        // Starts just above the selection and ends at the top layer, again drawing lower layers
        // first.
        for (int i = selected + 1; i < layers.size(); i++) {
            Layer frame = layers.get(i);
            frame.draw(canvas);
        }
    }

    /**
     * Refills the shared current-layer bitmap from the selected layer. Object layers leave it
     * transparent, which is why savePreview and saveLayer handle object layers separately.
     */
    public void createSelected() {
        BitmapManager.getCurrentLayerBitmap().eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(BitmapManager.getCurrentLayerBitmap());

        //Object layers are not drawn into the current layer bitmap
        Layer frame = getSelected();
        if(!frame.isObject) {
            frame.drawOpaque(canvas);
        }
    }

    /**
     * Applies one matrix to every layer. Objects are transformed in memory. Each raster layer is
     * decoded, drawn through the matrix into one reused canvas-sized bitmap that is erased before
     * each layer, and saved back over its file; a missing or undecodable file leaves that layer
     * untouched.
     */
    public void transform(Matrix matrix) {
        Bitmap bit = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bit);

        for(Layer layer : layers) {
            if(layer.isObject) {
                layer.object.transform(matrix);
            } else {
                bit.eraseColor(Color.TRANSPARENT);
                FileInputStream fileIn = FileManager.getFile(FileManager.getProjectsPath() +
                        File.separator + Main.projectName, "layer_" + layer.id);
                Bitmap temp;
                if (fileIn != null) {
                    temp = BitmapFactory.decodeStream(fileIn);
                    if (temp != null) {
                        canvas.drawBitmap(temp, matrix, null);
                        Bitmap myImage;
                        Bitmap.CompressFormat compressor;
                        ByteArrayOutputStream bytes;

                        myImage = bit;
                        compressor = Bitmap.CompressFormat.PNG;
                        bytes = new ByteArrayOutputStream();
                        myImage.compress(compressor, 100 /*ignored for PNG*/, bytes);
                        FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + layer.id, bytes.toByteArray());
                    }
                }
            }
        }
    }

    /**
     * Persists the current-layer bitmap as the selected layer's PNG. It does nothing for object
     * layers, whose pixels are not kept in that bitmap.
     */
    public void saveLayer() {
        if(BitmapManager.getCurrentLayerBitmap() == null) {return;}
        if(getSelected().isObject) {return;}
        Bitmap myImage = BitmapManager.getCurrentLayerBitmap();
        Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myImage.compress(compressor, 100 /*ignored for PNG*/, bytes);
        FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + getSelected().id, bytes.toByteArray());
    }

    /**
     * Builds new Layer objects from files in the project folder whose names start with "layer",
     * taking the id from the text after the first underscore: "layer_12" gives 12. Names with no
     * underscore or a non-numeric part throw and are skipped by the catch. The page's own list is
     * not changed.
     */
    public List<Layer> getLayers() {
        String[] files = FileManager.getFiles(FileManager.getProjectsPath() + File.separator + Main.projectName, false);
        List<Layer> newLayers = new LinkedList<Layer>();
        for (String file : files) {
            if (file.startsWith("layer")) {
                String idString = file.split("_")[1];
                try {
                    int id = Integer.parseInt(idString);
                    newLayers.add(new Layer(id));
                } catch (Exception e) {
                }
            }
        }
        return newLayers;
    }

    /**
     * Like saveLayer() but writes the given bitmap; it still requires the shared current bitmap to
     * exist.
     */
    public void saveLayer(Bitmap bitmap) {
        if (BitmapManager.getCurrentLayerBitmap() == null || bitmap == null) {
            return;
        }
        if (getSelected().isObject) {
            return;
        }
        Bitmap myImage = bitmap;
        Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myImage.compress(compressor, 100 /*ignored for PNG*/ , bytes);
        FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + getSelected().id, bytes.toByteArray());
    }

    /**
     * Writes a 1/8-size unfiltered copy of the current-layer bitmap as the selected layer's
     * preview, the same size rasterize and the flips produce.
     */
    public void saveLayerPreview() {
        if (BitmapManager.getCurrentLayerBitmap() == null) {
            return;
        }
        if (getSelected().isObject) {
            return;
        }
        Debugger.print("success");
        int nw = (int) (BitmapManager.getCurrentLayerBitmap().getWidth() / 8f);
        int nh = (int) (BitmapManager.getCurrentLayerBitmap().getHeight() / 8f);
        Bitmap myImage = Bitmap.createScaledBitmap(BitmapManager.getCurrentLayerBitmap(), nw, nh, false);
        Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myImage.compress(compressor, 100 /*ignored for PNG*/ , bytes);
        FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName, "preview_" + getSelected().id, bytes.toByteArray());
    }

    public boolean isTop() {
        return (selected == layers.size() - 1);
    }

    public boolean isBottom() {
        return (selected == 0);
    }

    /**
     * Acts on the page Sketchbook reports as selected, not necessarily this instance. Removing
     * index s and re-adding at s+1 swaps it with the layer above: [A,B,C] with s = 0 becomes
     * [B,A,C] and the selection follows to 1. The index is captured as final so redo and undo
     * replay the same swap; undo removes from s+1 and re-adds at s, restoring [A,B,C].
     */
    public void moveUp() {
        final int selected = Sketchbook.getSelected().selected;
        int size = Sketchbook.getSelected().layers.size();
        if (selected < size - 1) {
            ActionManager.destroy();


            Sketchbook.getSelected().layers.add(selected + 1, Sketchbook.getSelected().layers.remove(selected));

            Sketchbook.getSelected().selected++;
            Sketchbook.load();
            MainView.redraw();
            ActionManager.Action action = new ActionManager.Action(0) {
                @Override
                public void redo() {
                    Sketchbook.getSelected().layers.add(selected + 1, Sketchbook.getSelected().layers.remove(selected));
                    Sketchbook.getSelected().selected++;
                    Sketchbook.load();
                    MainView.redraw();
                }

                @Override
                public void undo() {
                    Sketchbook.getSelected().layers.add(selected, Sketchbook.getSelected().layers.remove(selected + 1));
                    Sketchbook.getSelected().selected--;
                    Sketchbook.load();
                    MainView.redraw();
                }
            };
            ActionManager.add(action);
        }
    }

    /**
     * Mirror of moveUp: [A,B,C] with s = 2 becomes [A,C,B], selection 1; undo removes index 1 and
     * re-adds it at 2, restoring [A,B,C]. Index 0 cannot move down, so nothing happens there.
     */
    public void moveDown() {
        final int selected = Sketchbook.getSelected().selected;
        if (selected > 0) {
            ActionManager.destroy();

            Sketchbook.getSelected().layers.add(selected - 1, Sketchbook.getSelected().layers.remove(selected));

            Sketchbook.getSelected().selected--;

            Sketchbook.load();
            MainView.redraw();
            ActionManager.Action action = new ActionManager.Action(0) {
                @Override
                public void redo() {
                    Sketchbook.getSelected().layers.add(selected - 1, Sketchbook.getSelected().layers.remove(selected));
                    Sketchbook.getSelected().selected--;
                    Sketchbook.load();
                    MainView.redraw();
                }

                @Override
                public void undo() {
                    // The selection is restored before the swap; the swap indexes use the captured
                    // value, so the order does not affect it.
                    Sketchbook.getSelected().selected++;
                    Sketchbook.getSelected().layers.add(selected, Sketchbook.getSelected().layers.remove(selected - 1));
                    Sketchbook.load();
                    MainView.redraw();
                }
            };
            ActionManager.add(action);
        }
    }

    /**
     * Removes every layer's pixel file plus the page preview and thumbnail from the project
     * folder; the in-memory list is kept.
     */
    public void delete() {
        for (int i = 0; i < layers.size(); i++) {
            FileManager.delete(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + layers.get(i).id);
        }
        FileManager.delete(FileManager.getProjectsPath() + File.separator + Main.projectName, getPreviewPath());
        FileManager.delete(FileManager.getProjectsPath() + File.separator + Main.projectName, getThumbPath());
    }

    /**
     * Hit test: translating by (-x, -y) puts canvas pixel (x, y) at the only pixel of a 1x1
     * bitmap. Layers are drawn from the top down, and the first one that leaves nonzero alpha
     * there is returned. With isObject true, raster layers are skipped. Returns null when nothing
     * covers the point. The bitmap is not cleared between layers, which works because the loop
     * stops at the first hit.
     */
    public Layer getLayer(int x, int y, boolean isObject) {
        Bitmap bit = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas bitCanvas = new Canvas(bit);
        bitCanvas.save();
        bitCanvas.translate(-x, -y);
        Layer layer = null;
        for (int i = (layers.size() - 1); i >= 0; i--) {
            Layer frame = layers.get(i);
            if (isObject) {
                if (!frame.isObject) {
                    continue;
                }
            }

            frame.draw(bitCanvas);
            int px = bit.getPixel(0, 0);
            int alpha = Color.alpha(px);

            if (alpha > 0) {
                layer = frame;
                break;
            }
        }
        bitCanvas.restore();
        return layer;
    }

    public void prepForExport(int i) {
        saveExport(i);
    }

    /**
     * Composites white background, lower layers, the selected layer and upper layers, then saves a
     * JPEG named "image_<i>.jpg". resolveAfterExport deletes the same name because
     * getFormattedNumber yields plain decimal digits.
     */
    public void saveExport(int i) {
        Bitmap myImage = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myImage);
        canvas.drawColor(Color.WHITE);
        Matrix m = new Matrix();
        if(BitmapManager.getBottomLayersBitmap() != null) {
            canvas.drawBitmap(BitmapManager.getBottomLayersBitmap(), m, filter);
        }
        canvas.save();
        canvas.concat(m);
        getSelected().draw(canvas);
        canvas.restore();
        if(BitmapManager.getTopLayersBitmap() != null) {
            canvas.drawBitmap(BitmapManager.getTopLayersBitmap(), m, filter);
        }

        Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myImage.compress(compressor, 100, bytes);

        FileManager.save(FileManager.getProjectsPath() + File.separator +
                Main.projectName, "image_" + getFormattedNumber(i) + ".jpg", bytes.toByteArray());
    }

    /**
     * Returns the composite without saving it. Paper is drawn only when showPaper is set, so
     * without it uncovered areas stay transparent.
     */
    public Bitmap getExport(boolean showPaper, boolean transparent) {
        Debugger.print("keepback = " + showPaper);
        Bitmap myImage = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myImage);
        if(showPaper){
            PaperManager.draw(canvas);
        }

        Debugger.print("Bottom is null : " + (BitmapManager.getBottomLayersBitmap() == null));
        Matrix m = new Matrix();
        if(BitmapManager.getBottomLayersBitmap() != null) {
            canvas.drawBitmap(BitmapManager.getBottomLayersBitmap(), m, filter);
        }
        canvas.save();
        canvas.concat(m);
        getSelected().draw(canvas);
        canvas.restore();
        canvas.drawBitmap(BitmapManager.getTopLayersBitmap(), m, filter);

        return myImage;
    }

    public void resolveAfterExport(int i) {

        FileManager.delete(FileManager.getProjectsPath() + File.separator +
                Main.projectName, "image_" + i + ".jpg");
    }

    private String getFormattedNumber(int i) {
        return "" + i;
    }

    /**
     * Membership is decided by layer id, not object identity.
     */
    public boolean has(Layer linkedLayer) {
        for (Layer layer : layers) {
            if (layer.id == linkedLayer.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this page has more layers or any of its layer ids is missing from the other page;
     * extra layers only in the other page do not count. {1,2} against {1,2,3} gives false, {1,4}
     * against {1,2,3} gives true.
     */
    public boolean isDifferentThan(Page page) {
        //Loop layers, see if any is missing from the other page
        if (this.layers.size() > page.layers.size()) return true;
        for (Layer layer : this.layers) {
            boolean inPage = false;
            for (Layer pageLayer : page.layers) {
                if (pageLayer.id == layer.id) {
                    inPage = true;
                    break;
                }
            }
            if (!inPage) return true;
        }

        return false;
    }

    /**
     * Renders a single layer alone onto a transparent canvas-sized bitmap.
     */
    public Bitmap getLayer(int layer) {
        Bitmap temp = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        layers.get(layer).draw(canvas);
        return temp;
    }

    /**
     * Only the first raster layer, by index, is asked to update the canvas size; object layers are
     * passed over.
     */
    public void updateCanvasSizeFromImage() {
        for(Layer layer : layers){
            if(!layer.isObject) {
                layer.updateCanvasSizeFromImage();
                break;
            }
        }
    }

    /**
     * Drops each layer's cached thumbnail so it has to be rebuilt.
     */
    public void destroyThumbs() {
        for(Layer layer : layers) {
            layer.thumb = null;
        }
    }

    /**
     * Saving by sketchbook id writes only the preview pair into that sketchbook's subfolder.
     */
    public void save(int sketchbookId) {
        savePreview(sketchbookId);
    }

    public void load(int sketchbookId) throws IOException {
    }

    /**
     * Like savePreview() but writes into "<project>/<sketchbookId>" on a white background. It
     * chooses the cached bitmaps by selection position rather than null checks: the lower
     * composite only when the selection is above index 0, the upper one only when it is below the
     * top. Raster selections use the current-layer bitmap whatever their opacity.
     */
    public void savePreview(int sketchbookId) {
        Bitmap myImage = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myImage);
        canvas.drawColor(Color.WHITE);
        Matrix m = new Matrix();
        m.setScale(1, 1);

        if(selected > 0) {
            canvas.drawBitmap(BitmapManager.getBottomLayersBitmap(), m, null);
        }

        if (getSelected().isObject) {
            getSelected().draw(canvas);
        } else {
            canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), m, null);
        }

        if(selected < layers.size() - 1) {
            canvas.drawBitmap(BitmapManager.getTopLayersBitmap(), m, null);
        }

        Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myImage.compress(compressor, 100, bytes);
        FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName + File.separator + sketchbookId, getPreviewPath(), bytes.toByteArray());

        // Quarter-size thumbnail, unfiltered here, saved under getThumbPath so loadThumb(int)
        // finds it.
        myImage = Bitmap.createScaledBitmap(myImage, myImage.getWidth()/4, myImage.getHeight()/4, false);
        compressor = Bitmap.CompressFormat.JPEG;
        bytes = new ByteArrayOutputStream();
        myImage.compress(compressor, 100, bytes);
        FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName + File.separator + sketchbookId, getThumbPath(), bytes.toByteArray());
    }

    /**
     * Reads the preview written by savePreview(int) from the same sketchbook subfolder.
     */
    public Bitmap loadPreview(int sketchbookId) {
        return BitmapFactory.decodeStream(FileManager.getFile(FileManager.getProjectsPath() +
                File.separator + Main.projectName + File.separator + sketchbookId, getPreviewPath()));
    }

    /**
     * Same thumbnail-then-preview fallback as loadThumb(), reading from the sketchbook's
     * subfolder; the preview is decoded at 1/8 of each dimension.
     */
    public Bitmap loadThumb(int sketchbookId) {
        FileInputStream fileIn = FileManager.getFile(FileManager.getProjectsPath() +
                File.separator + Main.projectName + File.separator + sketchbookId, getThumbPath());
        Bitmap bitmap;
        if(fileIn != null) {
            bitmap = BitmapFactory.decodeStream(fileIn);
        } else {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inSampleSize = 8;
            bitmap = BitmapFactory.decodeStream(FileManager.getFile(FileManager.getProjectsPath() +
                    File.separator + Main.projectName + File.separator + sketchbookId, getPreviewPath()), null, ops);
        }
        return bitmap;
    }

}
