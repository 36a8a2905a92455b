/*
 * Keeps the whole open drawing project as static shared state: an ordered list of pages with a
 * selected position, a counter for the next page id, and the reference images drawn over the
 * canvas. init clears that state and, based on loadType, starts a blank page, wraps an imported
 * image as the only layer of a page, does nothing more, or snapshots the project folder and reads
 * its data.painter2 file. saveProject2 writes the camera, background, paper, bounds, the selected
 * page's layers and the reference images as keyed text lines, which loadProject2 parses back. Each
 * successful save re-takes a snapshot of the folder as temp_ copies, and restorePreviousSession
 * rolls the folder back to that snapshot. Touch events are offered to each reference image in list
 * order until one consumes them.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.image.ImageManager;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class Sketchbook {

    /**
     * Reference images, cleared by init and filled from REFERENCE-IMAGE lines; drawn and given
     * touch events in this order.
     */
    public static List<ReferenceImage> images = new LinkedList<ReferenceImage>();

    /**
     * Ordered pages of the project; selected is a position in this list, not a page id.
     */
    public static List<Page> frames = new LinkedList<Page>();
    /**
     * Chooses the branch init takes; compared against the constants below, and any value not
     * matched falls into the project-loading branch.
     */
    public static int loadType;

    public static final int BLANK = 0;
    public static final int IMAGE = 1;
    public static final int PAINTER_OLD = 2;
    public static final int PAINTER_TILES = 3;
    public static final int PAINTER_ONE = 4;
    public static final int IMPORTED = 5;

    public static final int CURRENT_VERSION = 8;

    public static final String PREF_BRUSH_COLOR = "PREF_BRUSH_COLOR";

    /**
     * Playback name that was free when the last snapshot was taken; restorePreviousSession deletes
     * playback files numbered from it upward.
     */
    private static String lastPlayBackId;

    /**
     * Files whose temp_ copy failed in the last snapshot; restore keeps these originals because no
     * copy exists to replace them.
     */
    private static final List<String> failedCopies = new LinkedList<String>();

    /**
     * Set by init; load() does nothing while this is null, so init assigns it before calling
     * clear(), which calls load().
     */
    public static SharedPreferences prefs;

    private static int prevSelected;

    /**
     * Not a list position but the id counter for new pages, normally recomputed by getNextFrame as
     * one above getMax().
     */
    public static int frame = 0;
    public static int selected = 0;
    public static int layer = 0;

    public static boolean forceRatio = false;

    /**
     * Order matters here: the camera size must be set before clear() builds the first page, and
     * ActionManager is destroyed, the page loaded, then ActionManager initialized at the end for
     * every load type.
     */
    public static void init(SharedPreferences prefs) {
        Debugger.print("TYPE = " + loadType);
        Debugger.print("Project Name = " + Main.projectName);
        Sketchbook.prefs = prefs;

        frame = 0;
        selected = 0;

        frames.clear();
        images.clear();
        // A zero size means no size was set yet, so the screen size is used; the BLANK branch
        // below also catches negative values.
        if (Camera.w == 0) {
            Camera.w = Camera.screen_w;
        }
        if (Camera.h == 0) {
            Camera.h = Camera.screen_h;
        }
        MainView.lock = false;
        MainView.rub = false;
        MainView.trace = false;


        frame = 0;

        // Resets to a single fresh page and runs load(), so every branch below starts from one
        // page at position 0.
        clear();

        MainView.redraw();

        if (loadType == BLANK) {

            if (frames.isEmpty()) {
                frames.add(new Page(frame));
            }
            if (Camera.w <= 0) {
                Camera.w = Camera.screen_w;
            }
            if (Camera.h <= 0) {
                Camera.h = Camera.screen_h;
            }
            Camera.center();

            Debugger.printBorder();
            Debugger.print("w = " + Camera.w);
            Debugger.print("h = " + Camera.h);

            AspectRatio.refreshRect();

        } else if (loadType == IMAGE) {

            // Image import: the picture becomes a SceneObject in edit mode and is the only layer
            // of the selected page.
            PaperManager.setPaperType(0);

            // Any object still being edited is released first so only the new one is in edit mode.
            if (MainView.sceneObject != null) {
                MainView.sceneObject.editing = false;
                MainView.sceneObject = null;
            }

            Debugger.print("image is 2: " + ImageManager.imageUri);
            SceneObject obj = new SceneObject(ImageManager.imageUri);

            obj.editing = true;
            MainView.sceneObject = obj;

            ActionManager.destroy();

            getSelected().selected = 0;
            // The new layer is built with the frame counter just recomputed as one above getMax().
            getNextFrame();
            getSelected().layers.clear();

            getSelected().layers.add(0, new com.dalvetec.infinitestudio.sketchbook.Layer(frame, MainView.sceneObject));
            getSelected().selected = 0;
            load();
            MainView.redraw();
            obj.paint.setColor(Color.WHITE);
            MainView.redraw();

        } else if (loadType == IMPORTED) {

        } else {
            MainView.background = Color.WHITE;
            PaperManager.setPaperType(0);

            Debugger.print(Main.fileName);
            // The snapshot is taken before reading so restorePreviousSession can return the folder
            // to the state it had at open time.
            copyPreviousSession();
            try {
                loadProject2(Main.fileName);
            } catch (IOException e) {
                // A failed read is only printed; init continues with whatever state the parser had
                // set before the error.
                e.printStackTrace();
            }

        }

        ActionManager.createBitmaps();

        // Guards against a branch leaving the list empty so getSelected and load always find a
        // page.
        if (frames.isEmpty()) {
            frames.add(new Page(frame));
        }

        ActionManager.destroy();

        load();

        ActionManager.initialize();


        PaperManager.refresh();
    }

    /**
     * Replaces any older temp_ files, then copies each regular file of the project folder to
     * temp_<name>; directories are skipped. A failed copy is recorded in failedCopies and its
     * partial temp file is removed.
     */
    private static void copyPreviousSession() {
        deletePreviousSession();
        failedCopies.clear();
        String[] files = FileManager.getFiles(FileManager.getProjectsPath() + File.separator + Main.projectName, false);
        for (String fileOrDir : files) {
            File f = new File(FileManager.getFilePath(FileManager.getProjectsPath() + File.separator + Main.projectName, fileOrDir));
            if (f.isFile()) {
                try {
                    FileManager.duplicate(FileManager.getProjectsPath() + File.separator + Main.projectName, fileOrDir, "temp_" + fileOrDir);
                } catch (IOException e) {
                    e.printStackTrace();
                    failedCopies.add(fileOrDir);
                    new File(FileManager.getFilePath(FileManager.getProjectsPath() + File.separator + Main.projectName, "temp_" + fileOrDir)).delete();
                }
            }
        }
        // Records the next free playback name so playback files created after this point can be
        // told apart.
        lastPlayBackId = getPlaybackId();
    }
    /**
     * Rolls the project folder back to the last snapshot: every non-temp file is deleted unless
     * its copy had failed, then each temp_ file is renamed to its original name, then newer
     * playback files are removed.
     */
    public static void restorePreviousSession() {
        Debugger.print("RESTORING SESSION");

        String[] files = FileManager.getFiles(FileManager.getProjectsPath() + File.separator + Main.projectName, false);
        List<String> temps = new LinkedList<>();
        for (String fileOrDir : files) {
            File f = new File(FileManager.getFilePath(FileManager.getProjectsPath() + File.separator + Main.projectName, fileOrDir));
            if (f.isFile()) {
                if (fileOrDir.startsWith("temp_")) {
                    temps.add(fileOrDir);
                } else if (!failedCopies.contains(fileOrDir)) {
                    f.delete();
                }
            }
        }
        for (String temp : temps) {
            Debugger.print("temp file = " + temp);

            // strip the "temp_" prefix to get the original file name
            File oldFile = new File(FileManager.getFilePath(FileManager.getProjectsPath() + File.separator + Main.projectName, temp));
            File newFile = new File(FileManager.getFilePath(FileManager.getProjectsPath() + File.separator + Main.projectName, temp.substring(5)));

            // renameTo returns false on failure; the result is only logged, so a failed rename
            // leaves the temp_ file in place.
            Debugger.print("renamed = " + oldFile.renameTo(newFile));
        }

        String s = "Untitled";
        int lastPlayback = 0;
        try {
            // The numeric suffix follows the 8 characters of "Untitled": "Untitled3" gives 3. A
            // bare "Untitled" or a null id fails to parse, leaving 0.
            lastPlayback = Integer.parseInt(lastPlayBackId.substring(s.length()));
        } catch (Exception err) {}
        String[] playbacks = FileManager.getFiles(FileManager.getProjectsPath() + File.separator + Main.projectName + File.separator + "Playback", false);
        for (String file : playbacks) {
            File f = new File(FileManager.getFilePath(FileManager.getProjectsPath() + File.separator + Main.projectName + File.separator + "Playback", file));
            if (f.isFile()) {
                int id = 0;
                try {
                    id = Integer.parseInt(file.substring(s.length()));
                } catch(Exception er) {}
                // Example with lastPlayback 3: Untitled3 and Untitled4 are deleted, Untitled1
                // stays; a file whose suffix fails to parse counts as 0.
                if (id >= lastPlayback) {
                    f.delete();
                }
            }
        }

    }
    /**
     * Removes every regular file whose name starts with temp_ from the project folder; other files
     * are untouched.
     */
    private static void deletePreviousSession() {
        String[] files = FileManager.getFiles(FileManager.getProjectsPath() + File.separator + Main.projectName, false);
        for (String fileOrDir : files) {
            File f = new File(FileManager.getFilePath(FileManager.getProjectsPath() + File.separator + Main.projectName, fileOrDir));
            if (f.isFile() && fileOrDir.startsWith("temp_")) {
                f.delete();
            }
        }
    }

    /**
     * Tries Untitled, Untitled1, Untitled2 and so on in the Playback folder and returns the first
     * name not present; the loop only ends through the return.
     */
    private static String getPlaybackId() {

        String shortName = "";
        boolean done = false;
        int i = 0;
        while (!done) {
            shortName = "Untitled"+(i==0?"":i);
            String filename = shortName;
            if (!FileManager.fileExists(FileManager.getProjectsPath() + File.separator + Main.projectName + File.separator + "Playback", filename)) {
                return shortName;
            }
            i++;
        }

        return shortName;
    }
    /**
     * Position just before the selected page; if getFrame returns null, indexOf gives -1 and this
     * returns -2.
     */
    private static int getLastIndex() {
        int index = frames.indexOf(getFrame(selected));
        return index - 1;
    }

    /**
     * Moves the selection one page on; past the last page a new page is appended so the selection
     * always lands on an existing page.
     */
    public static void next() {
        selected = getNextIndex();
        if (selected > getFramesSize() - 1) {
            getNextFrame();
            Page f = new Page(frame);
            // The new page is not in the list yet, so this second call yields the same
            // one-above-getMax id as the first.
            getNextFrame();
            f.id = frame;
            frames.add(f);
        }

        load();
    }

    private static int getNextIndex() {
        int index = frames.indexOf(getFrame(selected));
        return index + 1;
    }

    private static int getCurrentIndex() {
        return frames.indexOf(getFrame(selected));
    }

    /**
     * Inserts before the page at position index, so the new page takes that position and the old
     * one shifts right; an index with no page makes indexOf return -1 and add throws.
     */
    private static void add(int index, Page frame) {
        frames.add(frames.indexOf(getFrame(index)), frame);
    }

    public static void clear() {
        FileManager.clearCache();
        selected = 0;
        frame = 0;
        frames.clear();

        Page f = new Page(frame);
        getNextFrame();
        f.id = frame;
        frames.add(f);

        load();
    }

    /**
     * Bitmap.createBitmap throws for a zero width or height, so the fallback needs Camera.w and
     * Camera.h of at least 4; for 1920x1080 it is 480x270 and transparent.
     */
    public static Bitmap loadFrame(int idx) {
        Bitmap b = frames.get(idx).loadPreview();
        if (b == null) {
            b = Bitmap.createBitmap(Camera.w / 4, Camera.h / 4,
                    Bitmap.Config.ARGB_8888);
        }
        return b;
    }

    public static Bitmap loadFrame(Page page) {
        Bitmap b = page.loadPreview();
        if (b == null) {
            b = Bitmap.createBitmap(Camera.w / 4, Camera.h / 4,
                    Bitmap.Config.ARGB_8888);
        }
        return b;
    }

    /**
     * Same fallback at an eighth of the camera size, 240x135 for 1920x1080, so Camera.w and
     * Camera.h must be at least 8.
     */
    public static Bitmap loadFrameThumb(Page page) {
        Bitmap b = page.loadThumb();
        if (b == null) {
            b = Bitmap.createBitmap(Camera.w / 8, Camera.h / 8,
                    Bitmap.Config.ARGB_8888);
        }
        return b;
    }

    /**
     * Walks the list and returns the page at position id; id 0 gives the first page, any negative
     * id also gives the first page, and an id at or past the end gives null.
     */
    public static Page getFrame(int id) {
        Page page = null;
        int index = 0;
        for (Page f : frames) {
            index++;
            if (index > id) {
                page = f;
                break;
            }
        }
        return page;
    }
    /**
     * Inserts a copy of page i at position i, pushing the original to i+1, and duplicates its
     * preview and thumb files; a failed file copy is only printed and the page is still inserted.
     * selected is not changed, so if it was i it now points at the copy.
     */
    public static void duplicate(int i) {
        getNextFrame();
        Page newFrame = new Page(frames.get(i));

        getNextFrame();
        try {
            FileManager.duplicate(FileManager.getProjectsPath() + File.separator + Main.projectName, frames.get(i).getPreviewPath(), newFrame.getPreviewPath());
            FileManager.duplicate(FileManager.getProjectsPath() + File.separator + Main.projectName, frames.get(i).getThumbPath(), newFrame.getThumbPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        add(i, newFrame);

        load();
    }
    /**
     * Unlike addNewFrame, this bumps the counter before building the page, then sets the id from
     * getNextFrame.
     */
    public static void getNewFrame(){
        frame++;
        Page f = new Page(frame);
        getNextFrame();
        f.id = frame;
        frames.add(f);
    }

    /**
     * getSelected clamps selected first, so the page whose files are deleted is the one removed;
     * afterwards selected is clamped into range and an empty list gets a fresh page. No load() is
     * run here.
     */
    public static void delete() {
        getSelected().delete();
        frames.remove(selected);
        if (selected > getFramesSize() - 1) {
            selected = getFramesSize() - 1;
        }
        if (selected < 0) {
            selected = 0;
        }
        if (frames.isEmpty()) {
            Page f = new Page(frame);
            getNextFrame();
            f.id = frame;
            frames.add(f);
        }
    }

    /**
     * Removing a page at or before the selection shifts it back one: with selected 2, deleting 2
     * selects 1; deleting 0 while 0 is selected gives -1, which is clamped to 0.
     */
    public static void delete(int i) {
        frames.get(i).delete();
        frames.remove(i);
        if (i <= selected) {
            selected--;
        }
        if (frames.isEmpty()) {
            Page f = new Page(frame);
            getNextFrame();
            f.id = frame;
            frames.add(f);
        }
        if (selected > getFramesSize() - 1) {
            selected = getFramesSize() - 1;
        }
        if (selected < 0) {
            selected = 0;
        }
        load();
    }

    /**
     * Swaps the page at index with the one before it, and selected follows whichever of the two
     * was chosen. With [A,B,C] and index 2: removing B gives [A,C], reinserting at 2 gives
     * [A,C,B].
     */
    public static void moveBack(int index) {
        if (index == 0) {
            return;
        }
        frames.add(index, frames.remove(index - 1));
        if (index == selected) {
            selected--;
        }else if (selected == index - 1) {
            selected++;
        }
    }

    /**
     * Swaps the page at idx with the one after it; with [A,B,C] and idx 0, removing A gives [B,C]
     * and reinserting at 1 gives [B,A,C].
     */
    public static void moveForward(int idx) {
        if (idx == frames.size() - 1) {
            return;
        }
        frames.add(idx + 1, frames.remove(idx));
        if (idx == selected) {
            selected++;
        }else if (selected == idx + 1) {
            selected--;
        }
    }

    /**
     * When no camera size is set, takes the larger screen side as width, then prefers the
     * aspect-ratio bounds if they have a positive area. Then it rebuilds the selected page's
     * bitmaps and redraws.
     */
    public static void load() {
        if (prefs != null) {
            if (Camera.w <= 0 || Camera.h <= 0) {
                int w = Camera.screen_w;
                int h = Camera.screen_h;
                Camera.w = Math.max(w, h);
                Camera.h = Math.min(w, h);
                Rect rect = AspectRatio.getNewBounds(w, h);
                if (rect.width() > 0 && rect.height() > 0) {
                    Camera.w = rect.width();
                    Camera.h = rect.height();
                } else {
                    AspectRatio.refreshRect();
                }
            }
            getSelected().createBottom();
            getSelected().createTop();
            getSelected().createSelected();

            MainView.saveLast();
            MainView.redraw();
            Debugger.print("LOADED");
        }
    }

    /**
     * Appends a page with id one above getMax() without changing the selection.
     */
    public static void addNewFrame() {
        getNextFrame();
        Page f = new Page(frame);
        getNextFrame();
        f.id = frame;
        frames.add(f);
    }

    /**
     * Counts by walking the list, giving the same value as frames.size().
     */
    public static int getFramesSize() {
        int index = 0;
        for (Page input : frames) {
            index++;
        }
        return index;
    }

    /**
     * Never returns null: an empty list gets a new page, and a selection past the end is pulled
     * back to the last page. A negative selected is not corrected and makes get throw.
     */
    public static Page getSelected() {
        if (frames.isEmpty()) {
            Page f = new Page(frame);
            getNextFrame();
            f.id = frame;
            frames.add(f);
            selected = 0;
            getNextFrame();
        } else if (selected > frames.size() - 1) {
            selected = frames.size() - 1;
        }
        return frames.get(selected);
    }

    /**
     * Always writes the selected page's layer data; with sure set it also writes its preview and
     * the project file.
     */
    public static void save(boolean sure) {
        Debugger.print("SAVING");
        getSelected().saveLayerPreview();
        getSelected().saveLayer();
        if (sure) {
            Debugger.print("SAVING PREVIEW2");
            getSelected().savePreview();
            if (!frames.isEmpty()) {
                saveProject2(Main.projectName);
            }
        }
    }

    public static void pauseSave() {
        Debugger.print("PAUSE SAVING");
        getSelected().saveLayerPreview();
        getSelected().saveLayer();
        getSelected().savePreview();
    }


    /**
     * Largest getMaxId over all pages, or 0 with no pages; new ids are taken one above this.
     */
    static int getMax() {
        int max = 0;
        for (Page f : frames) {
            max = Math.max(max, f.getMaxId());
        }
        return max;
    }

    /**
     * Names of the directories under the projects path, one per project, in the order FileManager
     * returns them.
     */
    public static CharSequence[] getProjects() {
        List<String> dirs = FileManager.getDirectories(FileManager.getProjectsPath());
        CharSequence[] ds = new CharSequence[dirs.size()];
        for (int i = 0; i < ds.length; i++) {
            ds[i] = dirs.get(i);
        }
        return ds;
    }

    /**
     * Removes the named project's directory and everything in it.
     */
    public static void delete(String name) {
        FileManager.deleteRecursive(new File(FileManager.getFilePath(FileManager.getProjectsPath(), name)));
    }

    /**
     * New list with only the pages whose visible flag is set, in page order.
     */
    public static List<Page> getVisibleFrames() {
        List<Page> vf = new LinkedList<Page>();
        for (Page f : frames) {
            if (f.visible) {
                vf.add(f);
            }
        }
        return vf;
    }

    /**
     * fileName only gates the write on being non-null; the file is always data.painter2 in
     * Main.projectName's folder, since "data" never ends with the suffix. Only the selected page's
     * layers are written.
     */
    public static void saveProject2(String fileName) {
        Debugger.print("SAVING PROJECT");
        if (fileName != null) {
            String name = "data";
            name += name.endsWith(".painter2") ? "" : ".painter2";
            File file = new File(FileManager.getFilePath(FileManager.getProjectsPath() + File.separator + Main.projectName, name));
            try {
                FileWriter writer = new FileWriter(file);

                writer.write("CAMERA: " + Camera.tx + " " + Camera.ty + " " + Camera.px
                        + " " + Camera.py + " " + Camera.zoom + " " + Camera.deg + " " + Camera.mirror);
                writer.write(System.getProperty("line.separator"));
                writer.write("BACKGROUND-COLOR: " + MainView.background);
                writer.write(System.getProperty("line.separator"));
                writer.write("BACKGROUND-PAPER: " + PaperManager.paper + " " + PaperManager.colorize);
                writer.write(System.getProperty("line.separator"));
                writer.write("BOUNDS: " + Camera.w + " " + Camera.h);
                writer.write(System.getProperty("line.separator"));

                for (Layer layer : getSelected().layers) {
                    layer.save(writer);
                }
                writer.write("SELECTED_LAYER: " + getSelected().selected);
                writer.write(System.getProperty("line.separator"));

                for (ReferenceImage ref : images) {
                    ref.save(writer);
                }

                writer.flush();
                writer.close();

                // Re-taking the snapshot after a successful write makes restorePreviousSession
                // roll back to this save rather than to the open-time state.
                copyPreviousSession();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads key lines in any order; each key overwrites state directly, and a value that fails to
     * parse is ignored and keeps its previous value. Lines starting with # and unknown keys are
     * skipped.
     */
    public static void loadProject2(String fileName) throws IOException {
        Debugger.printBorder();

        List<Layer> layers = new LinkedList<>();
        // Shadows the static images field; entries are appended to Sketchbook.images only after
        // the file is fully read.
        List<ReferenceImage> images = new LinkedList<>();
        int selectedLayer = 0;

        Debugger.print("fileName = " + fileName);
        InputStream is = new FileInputStream(FileManager.getFilePath(FileManager.getProjectsPath() + File.separator + Main.projectName, fileName));
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            boolean done = false;
            while (!done) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }

                if (line.startsWith("#")) {
                    //ignore comments
                } else if (line.startsWith("CAMERA: ")) {
                    Debugger.print(line);
                    String[] parts = line.split("CAMERA: ");
                    if (parts.length > 1) {
                        String[] vals = parts[1].trim().split(" ");
                        // Seven space-separated values are required: tx, ty, px, py, zoom, deg,
                        // then an integer mirror.
                        if (vals.length > 6) {
                            String txString = vals[0].trim();
                            String tyString = vals[1].trim();
                            String pxString = vals[2].trim();
                            String pyString = vals[3].trim();
                            String zoomString = vals[4].trim();
                            String degString = vals[5].trim();
                            String mirrorString = vals[6].trim();

                            try {
                                Camera.tx = Float.parseFloat(txString);
                                Camera.ty = Float.parseFloat(tyString);
                                Camera.px = Float.parseFloat(pxString);
                                Camera.py = Float.parseFloat(pyString);
                                Camera.zoom = Float.parseFloat(zoomString);
                                Camera.deg = Float.parseFloat(degString);
                                Camera.mirror = Integer.parseInt(mirrorString);
                            } catch (Exception err) {
                            }
                        }
                    }
                } else if (line.startsWith("BACKGROUND-COLOR: ")) {
                    Debugger.print(line);
                    String[] parts = line.split("BACKGROUND-COLOR: ");
                    if (parts.length > 1) {
                        String s = parts[1].trim();

                            try {
                                MainView.background = Integer.parseInt(s);
                            } catch (Exception err) {
                            }

                    }
                } else if (line.startsWith("SELECTED_LAYER: ")) {
                    Debugger.print(line);
                    String[] parts = line.split("SELECTED_LAYER: ");
                    if (parts.length > 1) {
                        String s = parts[1].trim();

                        try {
                            selectedLayer = Integer.parseInt(s);
                        } catch (Exception err) {
                        }

                    }
                } else if (line.startsWith("BACKGROUND-PAPER: ")) {
                    Debugger.print(line);
                    String[] parts = line.split("BACKGROUND-PAPER: ");
                    if (parts.length > 1) {
                        String[] vals = parts[1].trim().split(" ");
                        if (vals.length > 1) {
                            String paperString = vals[0].trim();
                            String colorizeString = vals[1].trim();

                            try {
                                int paper = Integer.parseInt(paperString);
                                PaperManager.colorize = Boolean.parseBoolean(colorizeString);
                                PaperManager.setPaperType(paper);
                            } catch (Exception err) {
                            }
                        }
                    }
                } else if (line.startsWith("BOUNDS: ")) {
                    Debugger.print(line);
                    String[] parts = line.split("BOUNDS: ");
                    if (parts.length > 1) {
                        String[] vals = parts[1].trim().split(" ");
                        if (vals.length > 1) {
                            String wString = vals[0].trim();
                            String hString = vals[1].trim();

                            try {
                                Camera.w = Integer.parseInt(wString);
                                Camera.h = Integer.parseInt(hString);
                            } catch (Exception err) {
                            }
                        }
                    }
                } else if (line.startsWith("LAYER: ")) {
                    Debugger.print(line);
                    Layer layer = new Layer(0);
                    // Layer.load gets the reader too, so it may read further lines belonging to
                    // this layer before parsing resumes.
                    layer.load(line, reader);
                    layers.add(layer);
                } else if (line.startsWith("REFERENCE-IMAGE: ")) {
                    Debugger.print(line);
                    ReferenceImage ref = new ReferenceImage();
                    ref.load(line, reader);
                    images.add(ref);
                }
            }
        }

        Debugger.print("layers = " + layers.size());
        List<Layer> cachedFrames = getSelected().getLayers();
        Debugger.print("cached layers = " + cachedFrames.size());

        // Layers already on the selected page whose id is not in the file are kept after the
        // file's layers: file ids 1,2 with cached 2,5 give 1,2,5.
        if (!cachedFrames.isEmpty()) {
            for (Layer cachedLayer : cachedFrames) {
                boolean found = false;
                for (Layer layer : layers) {
                    if (layer.id == cachedLayer.id) {
                        found = true;
                    }
                }
                if (!found) {
                    layers.add(cachedLayer);
                }
            }
        }


        // Reset layers
        getSelected().layers.clear();

        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            // A project file named by the bare layer id is renamed to layer_<id> before the layer
            // is attached.
            FileManager.rename(FileManager.getProjectsPath() + File.separator + Main.projectName, "" + layer.id, "layer_" + layer.id);
            getSelected().layers.add(layer);
        }

        for (int i = 0; i < images.size(); i++) {
            ReferenceImage ref = images.get(i);
            Sketchbook.images.add(ref);
        }

        // An out-of-range SELECTED_LAYER is ignored and the page keeps its current layer
        // selection.
        if (selectedLayer >= 0 && selectedLayer < getSelected().layers.size()) {
            getSelected().selected = selectedLayer;
        }

        // The counter is set past every loaded id, and pages still at id 0 receive fresh ids from
        // getNextFrame.
        frame = 1 + getMax();
        for (Page f : frames) {
            if (f.id == 0) {
                getNextFrame();
                f.id = frame;
            }
        }

        getSelected().updateCanvasSizeFromImage();
        ActionManager.createBitmaps();
    }

    /**
     * One non-transparent pixel with its position and packed ARGB color.
     */
    static class Pixel {
        int x;
        int y;
        int color;
        public Pixel(int x, int y, int color) {
            this.x = x;
            this.y = y;
            this.color = color;
        }
    }


    /**
     * Despite the name it returns nothing; it sets frame to one above the largest id from
     * getMax().
     */
    public static void getNextFrame() {
        frame = 1 + getMax();
    }

    /**
     * Widens bounds to cover every pixel with nonzero alpha and collects each such pixel; bounds
     * must start at -1 on each side, which marks a side as unset.
     */
    private static void getImageBounds(Bitmap img, Rect bounds, List<Pixel> pixs) {

        int iw = img.getWidth();
        int ih = img.getHeight();
        int[] pixels = new int[iw * ih];
        img.getPixels(pixels, 0, iw, 0, 0, iw, ih);


        for (int y = 0; y < ih; y++) {
            for (int x = 0; x < iw; x++) {
                int pixel = pixels[(y * iw) + x];
                if (Color.alpha(pixel) > 0) {
                    if (bounds.top == -1 || y < bounds.top) {
                        bounds.top = y;
                    }
                    if (bounds.left == -1 || x < bounds.left) {
                        bounds.left = x;
                    }
                    if (bounds.bottom == -1 || y > bounds.bottom) {
                        bounds.bottom = y;
                    }
                    if (bounds.right == -1 || x > bounds.right) {
                        bounds.right = x;
                    }
                    pixs.add(new Pixel(x, y, pixel));
                }
            }
        }
    }
    /**
     * Returns inclusive edges of the non-transparent pixels: if only (3,5) is opaque the result is
     * (3,5,3,5) with width() 0. A fully transparent image gives -1 on all four sides.
     */
    public static Rect getImageBounds(Bitmap img) {

        Rect bounds = new Rect(-1, -1, -1, -1);	// [l, t] => bounds.left, bounds.top


        int iw = img.getWidth();
        int ih = img.getHeight();
        int[] pixels = new int[iw * ih];
        img.getPixels(pixels, 0, iw, 0, 0, iw, ih);


        for (int y = 0; y < ih; y++) {
            for (int x = 0; x < iw; x++) {
                int pixel = pixels[(y * iw) + x];
                if (Color.alpha(pixel) > 0) {
                    if (bounds.top == -1 || y < bounds.top) {
                        bounds.top = y;
                    }
                    if (bounds.left == -1 || x < bounds.left) {
                        bounds.left = x;
                    }
                    if (bounds.bottom == -1 || y > bounds.bottom) {
                        bounds.bottom = y;
                    }
                    if (bounds.right == -1 || x > bounds.right) {
                        bounds.right = x;
                    }
                }
            }
        }

        return bounds;
    }

    /**
     * First thumb_0, thumb_1 and so on not present in the project folder; the loop only ends
     * through the return.
     */
    public static String getNewThumbName() {
        String shortName = "";
        boolean done = false;
        int i = 0;
        while (!done) {
            shortName = "thumb_"+i;
            if (!FileManager.fileExists(FileManager.getProjectsPath() + File.separator + Main.projectName, shortName)) {
                return shortName;
            }
            i++;
        }
        return shortName;
    }

    public static void drawReferenceImages(Canvas canvas) {
        for (ReferenceImage image : images) {
            image.draw(canvas);
        }
    }
    /**
     * The first image that reports it handled the touch stops the search, so earlier images in the
     * list take priority; the move, up and multi-touch handlers below use the same rule.
     */
    public static boolean onDown(int x, int y) {
        for (ReferenceImage image : images) {
            if (image.onDown(x, y)) {
                return true;
            }
        }
        return false;
    }
    public static boolean onMove(int x, int y) {
        for (ReferenceImage image : images) {
            if (image.onMove(x, y)) {
                return true;
            }
        }
        return false;
    }
    public static boolean onUp() {
        for (ReferenceImage image : images) {
            if (image.onUp()) {
                return true;
            }
        }
        return false;
    }
    public static boolean onMultiDown(int sx1, int sy1, int sx2, int sy2) {
        for (ReferenceImage image : images) {
            if (image.onMultiDown(sx1, sy1, sx2, sy2)) {
                return true;
            }
        }
        return false;
    }
    public static boolean onMultiMove(int sx1, int sy1, int sx2, int sy2) {
        for (ReferenceImage image : images) {
            if (image.onMultiMove(sx1, sy1, sx2, sy2)) {
                return true;
            }
        }
        return false;
    }
    public static boolean onMultiUp() {
        for (ReferenceImage image : images) {
            if (image.onMultiUp()) {
                return true;
            }
        }
        return false;
    }

}
