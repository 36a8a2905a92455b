/*
 * Records drawing edits so they can be undone and redone, by four routes: a full-layer snapshot
 * written on a background AsyncTask after a stroke, per-rectangle patches, a synchronous
 * before/after layer pair, and a replayable list of Stroke objects. Each route takes a new undoId
 * when it records and wraps its restore logic in an anonymous Action passed to add(), which
 * empties the redo side. undo() and redo() only shift the newest Action between undos and redos
 * and call it. savingUndos carries the board as of the last snapshot, so each full-layer save
 * reads it as the UNDO image and then refills it with the current layer for the next edit.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
import com.dalvetec.painter.ClipManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Static undo/redo history for the drawing board. Actions move between the two lists; full-board
 * snapshots are PNG files in the FileManager.getCachePath() folder, keyed by action id.
 */
public class ActionManager {
    /**
     * Board state at the last completed snapshot; UndoAction.saveUndo compresses it as the UNDO
     * image before overwriting it with the current layer, and restore, saveUndo(Bitmap, Bitmap)
     * and each snapshot Action reset it to the layer they put back.
     */
    static Bitmap savingUndos;
    /**
     * Half-size composite of the whole page, rebuilt on each full-layer save and written out only
     * when Main.playback is on.
     */
    private static Bitmap savingPreview;
    /**
     * Only the stroke history uses this cap: once undoStrokes holds more than 20, the oldest
     * stroke is baked into the stroke bitmap.
     */
    public static final int UNDO_CAP = 20;
    public static final String UNDO = "UNDO";
    public static final String REDO = "REDO";
    /**
     * Shared by all saveUndo variants; the value taken by a save becomes the Action id and the
     * number in its cache file names, e.g. UNDO12 and REDO12.
     */
    public static int undoId = 0;

    /**
     * The newest action is the last element; undo() takes from the end here and appends to redos,
     * and redo() does the reverse.
     */
    public static List<Action> undos = new LinkedList<Action>();
    public static List<Action> redos = new LinkedList<Action>();
    /**
     * Background snapshot saves still in progress; finished ones are pruned by cleanUndos, and
     * saveUndo(Rect) starts none while two remain.
     */
    private static List<UndoAction> undoActions = new LinkedList<UndoAction>();

    /**
     * Replayable stroke history: refreshBoard draws these in list order over the stroke bitmap,
     * which holds the strokes flattened past the cap.
     */
    public static List<Stroke> undoStrokes = new LinkedList<Stroke>();
    public static List<Stroke> redoStrokes = new LinkedList<Stroke>();

    /**
     * Sized from Camera.w and Camera.h, the preview at half of each dimension (e.g. 1200x800 gives
     * 600x400); calling again replaces both with blank bitmaps.
     */
    public static void createBitmaps() {
        savingUndos = Bitmap.createBitmap(Camera.w, Camera.h, Config.ARGB_8888);
        savingPreview = Bitmap.createBitmap(Camera.w / 2, Camera.h / 2, Config.ARGB_8888);
    }

    /**
     * The Action moves to redos before its undo() runs, and with an empty undos list nothing
     * happens; the class monitor plus both list locks keep another thread from adding in between.
     */
    public static synchronized void undo() {
        synchronized (undos) {
            if (!undos.isEmpty()) {
                synchronized (redos) {
                    Action action = undos.remove(undos.size() - 1);
                    redos.add(action);
                    action.undo();
                }
            }
        }
    }

    /**
     * Mirror of undo(): takes the newest redo, appends it to undos and replays it; it does nothing
     * when redos is empty.
     */
    public static synchronized void redo() {
        synchronized (redos) {
            if (!redos.isEmpty()) {
                synchronized (undos) {
                    Action action = redos.remove(redos.size() - 1);
                    undos.add(action);
                    action.redo();
                }
            }
        }
    }

    /**
     * A new edit discards the redo branch, so redo() can only replay actions undone since the last
     * recorded edit.
     */
    public static synchronized void add(Action action) {
        synchronized (redos) {
            if (!redos.isEmpty()) {
                redos.clear();
            }
        }
        synchronized (undos) {
            undos.add(action);
        }
    }

    /**
     * Flags every pending UndoAction first so its background save stops at its next destroy check
     * and adds no Action, then empties both histories and the pending list, blanks savingUndos and
     * calls FileManager.clearCache().
     */
    public static synchronized void destroy() {
        for (UndoAction undo : undoActions) {
            undo.destroy();
        }
        synchronized (undos) {
            undos.clear();
        }
        synchronized (redos) {
            redos.clear();
        }

        undoActions.clear();
        if (ActionManager.savingUndos != null) {
            ActionManager.savingUndos.eraseColor(Color.TRANSPARENT);
        }
        FileManager.clearCache();
    }

    /**
     * Drops undo actions whose id is below the argument, e.g. capActions(5) keeps ids 5 and up;
     * the parameter hides the undoId field, and redos and cache files are left alone.
     */
    public static synchronized void capActions(int undoId) {
        synchronized (undos) {
            // Matches are collected first and removed afterwards, so the list is not changed while
            // it is being scanned.
            List<Action> removals = new LinkedList<Action>();
            for (int i = 0; i < undos.size(); i++) {
                Action action = undos.get(i);
                if (action.id < undoId) {
                    removals.add(action);
                }
            }
            for (Action action : removals) {
                undos.remove(action);
            }
        }
    }

    /**
     * Records one stroke whose bounds are r: merges the pending stroke bitmap into the current
     * layer by the active mode, then starts a background full-layer snapshot whose UNDO image is
     * the board before this stroke and whose REDO image is the board after it.
     */
    public static synchronized void saveUndo(final Rect r) {
        // With the current brush type locked, the stroke is not recorded and the view fades out
        // instead; undoId stays as it is.
        if (BrushManager.isBrushLocked(BrushManager.type)) {
            MainView.fadeOut();
        } else {
            // The redo branch is emptied here as well as by add(), which runs later on the
            // background thread.
            synchronized(redos){
                redos.clear();
            }
            synchronized (undoActions) {
                // Finished saves are pruned first, so the two-slot limit below counts only running
                // ones.
                cleanUndos();
                // An empty or inverted rectangle records nothing and does not take an id.
                if (r.width() > 0 && r.height() > 0) {
                    undoId++;
                    Rect rect = new Rect(r.left, r.top, r.right, r.bottom);
                    int id = undoId;
                    // MODE_ERASE handles the symmetry brush types: ERASER and KNIFE clear the clip, and
                    // SOFT_ERASER erases the board by the last layer (DST_OUT).
                    if (MainView.mode == MainView.MODE_ERASE) {
                        // In erase mode only the symmetry brush types merge anything; any other
                        // brush, or a null Symmetry.brush, leaves the layer as it is for the
                        // snapshot.
                        if (Symmetry.brush != null) {
                            if (Symmetry.brush.type == BrushManager.ERASER || Symmetry.brush.type == BrushManager.KNIFE) {
                                // ClipManager.drawClear gets the layer canvas before the clip is
                                // cleared, and the stroke bitmap is emptied so it is not merged
                                // again.
                                ClipManager.drawClear(BitmapManager.getCurrentLayerCanvas());
                                ClipManager.clear();
                                BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
                            } else if (Symmetry.brush.type == BrushManager.SOFT_ERASER) {
                                // DST_OUT removes layer pixels under the stroke in proportion to
                                // the stroke's alpha times the paint alpha; flow is truncated to
                                // int and used as that alpha, which Paint takes as 0 to 255.
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
                                paint.setAlpha((int)PaintManager.flow);
                                BitmapManager.getCurrentLayerCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, paint);
                                BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
                            }
                        }
                    } else if (MainView.trace && MainView.rub) {
                        // Rub in trace mode: the bottom layers are copied to the temp bitmap and
                        // masked by the stroke with DST_IN so only pixels under the stroke remain,
                        // and that result is drawn onto the current layer, pulling lower-layer
                        // content up where the user rubbed.
                        BitmapManager.getTempBitmap().eraseColor(Color.TRANSPARENT);
                        BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getBottomLayersBitmap(), 0, 0, null);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
                        paint.setAlpha((int)PaintManager.flow);
                        BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, paint);
                        BitmapManager.getCurrentLayerCanvas().drawBitmap(BitmapManager.getTempBitmap(), 0, 0, null);
                        BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
                    } else if (MainView.locked) {
                        // Alpha lock: SRC_IN puts the stroke colour only where the current layer
                        // already has pixels, in a copy of the layer that is then drawn back over
                        // it, so transparent areas stay transparent.
                        BitmapManager.getTempBitmap().eraseColor(Color.TRANSPARENT);
                        BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, null);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
                        paint.setAlpha((int)PaintManager.flow);
                        BitmapManager.getTempCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, paint);
                        BitmapManager.getCurrentLayerCanvas().drawBitmap(BitmapManager.getTempBitmap(), 0, 0, null);
                        BitmapManager.getCurrentStrokeBitmap().eraseColor(Color.TRANSPARENT);
                    } else {
                        // The plain stroke is merged here, before the snapshot task reads the
                        // layer; the caller's saveLast then finds an empty stroke.
                        MainView.saveLast();
                    }
                    UndoAction un = new UndoAction();
                    // At most two snapshot saves run at once; when two are pending, this edit gets
                    // no UndoAction and so no Action in the history.
                    if (undoActions.size() < 2) {
                        undoActions.add(un);
                        un.saveUndo(id, rect);
                    }
                }
            }
        }
    }

    public static synchronized boolean isUndoing() {
        // true while undo snapshots are still being saved
        synchronized (undoActions) {
            // Pruning first means a save that has just finished no longer counts.
            cleanUndos();
            return !undoActions.isEmpty();
        }
    }

    private static synchronized void cleanUndos() {
        synchronized (undoActions) {
            // Removal waits until after the scan because the for-each iterator would fail if the
            // list changed during it.
            List<UndoAction> removals = new LinkedList<UndoAction>();
            for (UndoAction undo : undoActions) {
                if (undo.complete) {
                    removals.add(undo);
                }
            }
            for (UndoAction removal : removals) {
                undoActions.remove(removal);
            }
        }
    }

    /**
     * Records a multi-rectangle edit as cropped patches: for each rectangle i it saves the stroke
     * bitmap's region as UNDO<id>_<i> and the current layer's region as REDO<id>_<i>, e.g. id 7
     * with two rectangles writes UNDO7_0, UNDO7_1, REDO7_0 and REDO7_1. undoId is taken even for
     * an empty list, which adds no Action.
     */
    public static void saveUndo(List<Rect> rects) {
        undoId++;
        if (!rects.isEmpty()) {
            final List<Rect> lockedRects = new LinkedList<Rect>();
            final int id = undoId;
            for (int i = 0; i < rects.size(); i++) {
                Rect r = rects.get(i);

                final Rect rect = new Rect(r.left, r.top, r.right, r.bottom);
                lockedRects.add(rect);

                // Crop buffer the size of the rectangle; drawing at minus its left and top shifts
                // that region to the buffer's origin, e.g. a rect at (100,50) puts board pixel
                // (100,50) at (0,0).
                Bitmap undo = Bitmap.createBitmap(rect.width(), rect.height(), Config.ARGB_8888);
                Canvas undoCanvas = new Canvas(undo);
                undoCanvas.drawBitmap(BitmapManager.getCurrentStrokeBitmap(), -rect.left, -rect.top, null);
                CompressFormat compressor = Bitmap.CompressFormat.PNG;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                undo.compress(compressor, 100, bytes);
                FileManager.save(FileManager.getCachePath(), UNDO + id + "_" + i, bytes.toByteArray());

                // The same buffer is reused: it has already been compressed, so it can be erased
                // and refilled with the layer's region for the redo patch.
                Bitmap redo = undo;
                redo.eraseColor(Color.TRANSPARENT);
                Canvas redoCanvas = new Canvas(redo);
                redoCanvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), -rect.left, -rect.top, null);
                compressor = Bitmap.CompressFormat.PNG;
                bytes = new ByteArrayOutputStream();
                redo.compress(compressor, 100, bytes);
                FileManager.save(FileManager.getCachePath(), REDO + id + "_" + i, bytes.toByteArray());

            }
            // Both methods restore patches in saved order, finding files by this Action's id and
            // the rectangle index, and call MainView.saveLast after each one.
            Action un = new Action(id) {
                @Override
                public void undo() {
                    for (int i = 0; i < lockedRects.size(); i++) {
                        Rect rect = lockedRects.get(i);
                        Bitmap undo = BitmapFactory.decodeStream(FileManager.getFile(FileManager.getCachePath(), UNDO + this.id + "_" + i));
                        // Each rectangle clears only its own area before drawing its patch.
                        if (BitmapManager.getCurrentLayerBitmap() != null) clearRect(rect);
                        BitmapManager.getCurrentLayerCanvas().drawBitmap(undo, rect.left, rect.top, null);
                        MainView.saveLast();
                    }
                }

                @Override
                public void redo() {
                    for (int i = 0; i < lockedRects.size(); i++) {
                        Rect rect = lockedRects.get(i);
                        Bitmap redo = BitmapFactory.decodeStream(FileManager.getFile(FileManager.getCachePath(), REDO + this.id + "_" + i));
                        if (BitmapManager.getCurrentLayerBitmap() != null) clearRect(rect);
                        BitmapManager.getCurrentLayerCanvas().drawBitmap(redo, rect.left, rect.top, null);
                        MainView.saveLast();
                    }
                }
            };
            ActionManager.add(un);
        }
    }

    /**
     * Whole-layer snapshot path for edits applied at once (transform, liquify): redo is the
     * result, undo the layer as it was. Both are saved synchronously before the caller replaces
     * the layer.
     */
    public static synchronized void saveUndo(Bitmap redo, Bitmap undo) {
        // The id is fixed before writing so both files and the Action share it; the undo image is
        // compressed first, then the result.
        undoId++;
        final int id = undoId;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        undo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        FileManager.save(FileManager.getCachePath(), UNDO + id, bytes.toByteArray());
        bytes = new ByteArrayOutputStream();
        redo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        FileManager.save(FileManager.getCachePath(), REDO + id, bytes.toByteArray());
        // the next stroke snapshot starts from the result
        if (savingUndos == null) {
            createBitmaps();
        }
        savingUndos.eraseColor(Color.TRANSPARENT);
        new Canvas(savingUndos).drawBitmap(redo, 0, 0, null);
        // Added on the calling thread, unlike the stroke snapshot path, so the Action is in undos
        // as soon as this method returns.
        add(new Action(id) {
            @Override
            public void undo() {
                restore(UNDO + id);
            }

            @Override
            public void redo() {
                restore(REDO + id);
            }
        });
    }

    /**
     * CLEAR makes every pixel in rect transparent on the current layer, so transparent areas of a
     * patch do not leave older pixels showing through.
     */
    private static void clearRect(Rect rect) {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        BitmapManager.getCurrentLayerCanvas().drawRect(rect, paint);
    }

    /**
     * Used by the whole-layer Action: replaces the current layer with the named cache image and
     * resets savingUndos to it; when the file cannot be decoded, nothing changes but the view
     * still redraws.
     */
    private static void restore(String name) {
        Bitmap bitmap = BitmapFactory.decodeStream(FileManager.getFile(FileManager.getCachePath(), name));
        if (bitmap != null) {
            BitmapManager.getCurrentLayerBitmap().eraseColor(Color.TRANSPARENT);
            BitmapManager.getCurrentLayerCanvas().drawBitmap(bitmap, 0, 0, null);
            savingUndos.eraseColor(Color.TRANSPARENT);
            new Canvas(savingUndos).drawBitmap(bitmap, 0, 0, null);
        }
        MainView.redraw();
    }

    /**
     * Stroke-list history: the Action does not hold this stroke but shifts the newest entry
     * between undoStrokes and redoStrokes and rebuilds the layer; a null stroke records nothing.
     */
    public static void saveUndo(final Stroke stroke) {
        if (stroke != null) {
            undoId++;
            int id = undoId;
            Action un = new Action(id) {
                @Override
                public void redo() {
                    synchronized (redoStrokes) {
                        if (!redoStrokes.isEmpty()) {
                            synchronized (undoStrokes) {
                                undoStrokes.add(redoStrokes.remove(redoStrokes.size() - 1));
                            }
                        }
                    }
                    refreshBoard();
                }

                @Override
                public void undo() {
                    synchronized (undoStrokes) {
                        if (!undoStrokes.isEmpty()) {
                            synchronized (redoStrokes) {
                                redoStrokes.add(undoStrokes.remove(undoStrokes.size() - 1));
                            }
                        }
                    }
                    refreshBoard();
                }

                // Rebuilds the layer from scratch: the stroke bitmap holds strokes flattened past
                // the cap, and the listed strokes are replayed over it oldest first.
                private void refreshBoard() {
                    BitmapManager.getCurrentLayerBitmap().eraseColor(Color.TRANSPARENT);
                    BitmapManager.getCurrentLayerCanvas().drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, null);

                    for (Stroke stroke : undoStrokes) {
                        stroke.redraw(BitmapManager.getCurrentLayerCanvas());
                    }
                }
            };
            // add() runs before the append and already empties the Action redo list; redoStrokes
            // is emptied just below to match.
            ActionManager.add(un);
            undoStrokes.add(stroke);
            synchronized (redoStrokes) {
                if (!redoStrokes.isEmpty()) {
                    redoStrokes.clear();
                }
            }
            // Past the cap, the oldest stroke is drawn into the stroke bitmap for good, e.g. the
            // 21st save leaves 20 listed strokes and one flattened.
            if (undoStrokes.size() > ActionManager.UNDO_CAP) {
                Stroke str = undoStrokes.remove(0);
                str.redraw(BitmapManager.getCurrentStrokeCanvas());
            }
        }

    }

    /**
     * Removes every undo entry with this id, duplicates included; the redo list and cache files
     * are untouched.
     */
    public static void deleteActionsById(int id) {
        List<Action> removals = new LinkedList<Action>();
        for (Action action : undos) {
            if (action.id == id) {
                removals.add(action);
            }
        }
        for (Action action : removals) {
            undos.remove(action);
        }
    }

    /**
     * Seeds savingUndos with the current layer so the first stroke's UNDO snapshot holds the
     * starting board; with no layer yet it stays blank.
     */
    public static void initialize() {
        ActionManager.createBitmaps();
        Canvas canvas = new Canvas(ActionManager.savingUndos);
        if (BitmapManager.getCurrentLayerBitmap() != null) {
            canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, null);
        }
    }

    /**
     * One background full-layer save; complete becomes true only once its Action is added, and
     * destroy() cancels it at the checks between stages.
     */
    static class UndoAction {
        private int id;
        boolean complete = false;
        private boolean destroy = false;

        public UndoAction() {

        }

        /**
         * Stores the id and hands this object to a new SaveUndoTask, which runs saveUndo() off the
         * calling thread.
         */
        public void saveUndo(int id, Rect rect) {
            this.id = id;
            new SaveUndoTask().execute(this);
        }

        /**
         * Runs on the background thread; the bitmaps are created here if a save arrives before
         * createBitmaps or initialize.
         */
        public void saveUndo() {
            if (!destroy) {
                int id = this.id;
                if (ActionManager.savingUndos == null)
                    ActionManager.savingUndos = Bitmap.createBitmap(Camera.w, Camera.h, Config.ARGB_8888);
                if (ActionManager.savingPreview == null)
                    ActionManager.savingPreview = Bitmap.createBitmap(Camera.w / 2, Camera.h / 2, Config.ARGB_8888);
                // Local copies of the static references, so the rest of this save keeps using the
                // same bitmaps even if createBitmaps swaps the fields.
                Bitmap savingUndos = ActionManager.savingUndos;
                Bitmap savingPreview = ActionManager.savingPreview;

                CompressFormat compressor = Bitmap.CompressFormat.PNG;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // At this point savingUndos still holds the board as it was after the previous
                // snapshot, which is this edit's undo state.
                savingUndos.compress(compressor, 100, bytes);

                FileManager.save(FileManager.getCachePath(), UNDO + id, bytes.toByteArray());

                // A destroy() that came in during compression deletes the file just written and
                // stops the save.
                if (destroy) {
                    FileManager.delete(FileManager.getCachePath(), UNDO + id);
                } else {

                    // savingUndos is refilled with the current layer: it becomes the REDO image
                    // now and the UNDO image of the next save.
                    savingUndos.eraseColor(Color.TRANSPARENT);
                    Canvas canvas = new Canvas(savingUndos);
                    canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, null);
                    compressor = Bitmap.CompressFormat.PNG;
                    bytes = new ByteArrayOutputStream();
                    savingUndos.compress(compressor, 100, bytes);
                    FileManager.save(FileManager.getCachePath(), REDO + id, bytes.toByteArray());

                    if (destroy) {
                        FileManager.delete(FileManager.getCachePath(), UNDO + id);
                        FileManager.delete(FileManager.getCachePath(), REDO + id);
                    } else {

                        savingPreview.eraseColor(Color.TRANSPARENT);
                        Canvas canvas2 = new Canvas(savingPreview);
                        canvas2.save();
                        // The layers are full size; halving the canvas scale fits them into the
                        // half-size preview, and the restore below removes the scale.
                        canvas2.scale(0.5f, 0.5f);
                        if (PaperManager.paperPaint != null) {
                            canvas2.drawPaint(PaperManager.paperPaint);
                        } else {
                            canvas2.drawColor(MainView.background);
                        }
                        if (BitmapManager.getBottomLayersBitmap() != null) {
                            if (MainView.trace) {
                                Paint paint = MainView.tracePaint;
                                canvas2.drawBitmap(BitmapManager.getBottomLayersBitmap(), 0, 0, paint);
                            } else {
                                canvas2.drawBitmap(BitmapManager.getBottomLayersBitmap(), 0, 0, null);
                            }
                        }
                        if (BitmapManager.getCurrentLayerBitmap() != null) {
                            // The current layer is drawn with the Paint from
                            // Sketchbook.getSelected().getSelected(), while the other layers use a
                            // null paint or the trace paint.
                            Paint paint = Sketchbook.getSelected().getSelected().getPaint();
                            canvas2.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, paint);
                        }
                        if (BitmapManager.getTopLayersBitmap() != null) {
                            canvas2.drawBitmap(BitmapManager.getTopLayersBitmap(), 0, 0, null);
                        }
                        canvas2.restore();

                        // With playback on, the preview is saved as a JPEG at quality 100 in the
                        // project's Playback folder under the first unused name.
                        if(Main.playback){
                            Bitmap bitmap = savingPreview;
                            CompressFormat format = Bitmap.CompressFormat.JPEG;
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            bitmap.compress(format, 100, outputStream);
                            FileManager.save(FileManager.getProjectsPath() + File.separator + Main.projectName + File.separator + "Playback", getPlaybackId(), outputStream.toByteArray());
                        }

                        if (destroy) {
                            FileManager.delete(FileManager.getCachePath(), UNDO + id);
                        } else {
                            // Both methods replace the whole current layer with the decoded file
                            // only when the layer, its canvas and the image all exist, then reset
                            // savingUndos to the layer and redraw.
                            Action un = new Action(id) {
                                @Override
                                public void undo() {
                                    Bitmap undo = BitmapFactory.decodeStream(FileManager.getFile(FileManager.getCachePath(), UNDO + id));
                                    if (BitmapManager.getCurrentLayerBitmap() != null && BitmapManager.getCurrentLayerCanvas() != null && undo != null) {
                                        BitmapManager.getCurrentLayerBitmap().eraseColor(Color.TRANSPARENT);
                                        BitmapManager.getCurrentLayerCanvas().drawBitmap(undo, 0, 0, null);
                                    }
                                    ActionManager.savingUndos.eraseColor(Color.TRANSPARENT);
                                    Canvas canvas = new Canvas(ActionManager.savingUndos);
                                    if (BitmapManager.getCurrentLayerBitmap() != null) {
                                        canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, null);
                                    }
                                    MainView.redraw();
                                }

                                @Override
                                public void redo() {
                                    Bitmap redo = BitmapFactory.decodeStream(FileManager.getFile(FileManager.getCachePath(), REDO + id));
                                    if (BitmapManager.getCurrentLayerBitmap() != null && BitmapManager.getCurrentLayerCanvas() != null && redo != null) {
                                        BitmapManager.getCurrentLayerBitmap().eraseColor(Color.TRANSPARENT);
                                        BitmapManager.getCurrentLayerCanvas().drawBitmap(redo, 0, 0, null);
                                    }
                                    // Like undo, this clears savingUndos before drawing the
                                    // restored board into it.
                                    ActionManager.savingUndos.eraseColor(Color.TRANSPARENT);
                                    Canvas canvas = new Canvas(ActionManager.savingUndos);
                                    if (BitmapManager.getCurrentLayerBitmap() != null) {
                                        canvas.drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, null);
                                    }
                                    MainView.redraw();
                                }
                            };
                            ActionManager.add(un);
                            // Set only on this path; a destroyed save stays incomplete until
                            // destroy() empties the list.
                            complete = true;
                        }
                    }
                }
            }
        }

        /**
         * Tries the base name from R.string.untitled, then base+1, base+2 and so on, returning the
         * first name not already in the Playback folder; e.g. with base and base1 taken it returns
         * base2.
         */
        private String getPlaybackId(){
            boolean done = false;
            int i = 0;
            String shortName = "";
            while(!done){
                shortName = Strings.get(R.string.untitled) + (i == 0 ? "" : i);
                String filename = shortName;
                if(!FileManager.fileExists(FileManager.getProjectsPath() + File.separator + Main.projectName + File.separator + "Playback", filename)){
                    done = true;
                }else{
                    i++;
                }
            }
            return shortName;
        }

        public void destroy() {
            destroy = true;
        }
    }

    /**
     * Runs UndoAction.saveUndo on the AsyncTask background thread; params[0] must be an
     * UndoAction.
     */
    private static class SaveUndoTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Object... params) {
            UndoAction undoAction = (UndoAction) params[0];
            undoAction.saveUndo();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Unit of history: undo() and redo() restore the board, and id ties the action to its cache
     * files and to capActions and deleteActionsById.
     */
    public abstract static class Action {
        public int id = 0;

        public Action(int id) {
            this.id = id;
        }

        public abstract void redo();

        public abstract void undo();
    }
}
