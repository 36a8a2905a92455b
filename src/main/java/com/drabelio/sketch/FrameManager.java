/*
 * Holds the drawing project's frame list, reference images and id counters as static state shared
 * with MainView, Camera, ActionManager and PaperManager, and moves that state to and from the
 * project folder. init must run first: it stores the preferences that load() requires and clears
 * both lists. It then builds a blank frame, imports an image as a layer, or restores a saved
 * project, and finally sizes the work bitmaps from Camera.w and Camera.h. Frames are addressed by
 * position through selected, while new frame ids come from getNextFrame, one past the largest id
 * any frame reports. Saving writes the selected frame's layers and a tagged text file that
 * loadProject2 parses back, and each successful write of that file refreshes temp_ copies that
 * restorePreviousSession can roll the folder back to.
 */
package com.drabelio.sketch;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;

import custom.utils.Debugger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class FrameManager {

    /**
     * Line prefixes of the project text file; loadProject2 matches each line by startsWith against
     * these, and saveProject2 writes the CAMERA, BACKGROUND_COLOR, BACKGROUND_PAPER, BOUNDS and
     * SELECTED_LAYER lines itself.
     */
    public static final String REFERENCE_IMAGE = "REFERENCE-IMAGE: ";
    public static final String END_REFERENCE_IMAGE = "END-REFERENCE-IMAGE";
    public static final String LAYER = "LAYER: ";
    public static final String END_LAYER = "END-LAYER";
    public static final String OBJECT = "OBJECT: ";
    public static final String END_OBJECT = "END-OBJECT";
    public static final String BOUNDS = "BOUNDS: ";
    public static final String BACKGROUND_COLOR = "BACKGROUND-COLOR: ";
    public static final String BACKGROUND_PAPER = "BACKGROUND-PAPER: ";
    public static final String CAMERA = "CAMERA: ";
    public static final String OBJECT_DETAIL = "OBJECT_DETAIL: ";
    public static final String REFERENCE_IMAGE_DETAIL = "REFERENCE-IMAGE-DETAIL:";
    public static final String COLOR_PALETTE = "COLOR-PALETTE: ";
    public static final String SELECTED_LAYER = "SELECTED_LAYER: ";
    /**
     * Lines starting with this are skipped by loadProject2 before any other prefix is tried.
     */
    public static final String COMMENT = "#";

    /**
     * Set by init; load() does nothing while this is null.
     */
    public static SharedPreferences prefs;
    public static final String PREF_BRUSH_COLOR = "PREF_BRUSH_COLOR";
    public static final int CURRENT_VERSION = 8;
    /**
     * Frame id counter: getNextFrame sets it to one more than the largest id reported by any
     * frame, and new frames take their id from it.
     */
    public static int frame = 0;
    /**
     * Position in frames of the current frame, not a frame id; getSelected pulls it back to the
     * last position when it runs past the end.
     */
    public static int selected = 0;
    public static int layer = 0;
    public static boolean forceRatio = false;

    public static List<ReferenceImage> images = new LinkedList<ReferenceImage>();
    public static List<LayeredImageFrame> frames = new LinkedList<LayeredImageFrame>();
    private static int prevSelected;

    /**
     * Chooses init's branch: BLANK, IMAGE and IMPORTED each have their own path, and every other
     * value, including PAINTER_OLD, PAINTER_TILES and PAINTER_ONE, loads the project file named by
     * Main.fileName.
     */
    public static int loadType;
    public static final int BLANK = 0;
    public static final int IMAGE = 1;
    public static final int PAINTER_OLD = 2;
    public static final int PAINTER_TILES = 3;
    public static final int PAINTER_ONE = 4;
    public static final int IMPORTED = 5;

    /**
     * Name of the first free playback slot recorded by copyPreviousSession; restorePreviousSession
     * deletes playback files numbered from it upward.
     */
    private static String lastPlayBackId;

    public static void init(SharedPreferences p) {
        Debugger.print("TYPE = " + loadType);
        Debugger.print("Project Name = " + Main.projectName);
        prefs = p;
        frame = 0;
        selected = 0;
        frames.clear();
        images.clear();
        // A zero width or height falls back to the screen size; the BLANK branch repeats the check
        // for negative values.
        if(Camera.w == 0) Camera.w = Camera.screen_w;
        if(Camera.h == 0) Camera.h = Camera.screen_h;
        MainView.lock = false;
        MainView.rub = false;
        MainView.trace = false;
        frame = 0;
        // clear() leaves one empty frame with id 1 and, since prefs is already set, runs load(),
        // so every branch below starts from a single fresh frame.
        FrameManager.clear();
        if(Main.handler != null) Main.handler.sendEmptyMessage(80);
        if(loadType == BLANK) {
            if(frames.isEmpty()) frames.add(new LayeredImageFrame(frame));
            if(Camera.w <= 0)Camera.w = Camera.screen_w;
            if(Camera.h <= 0)Camera.h = Camera.screen_h;
            Camera.center();
            Debugger.printBorder();
            Debugger.print("w = " + Camera.w);
            Debugger.print("h = " + Camera.h);
            AspectRatio.refreshRect();
        } else if(loadType == IMAGE) {
            PaperManager.setPaperType(0);
            if(MainView.sceneObject != null) {
                MainView.sceneObject.editing = false;
                MainView.sceneObject = null;
            }
            // The imported image becomes the scene object being edited and is then placed as the
            // only layer of the selected frame.
            SceneObject ref = new SceneObject(ImageManager.imageUri);
            ref.editing = true;
            MainView.sceneObject = ref;
            // Stores the current frame's layers before its layer list is replaced below.
            save(false);
            ActionManager.destroy();
            FrameManager.getSelected().selected = 0;
            // Sets frame to a fresh value, which is passed to the new ImageFrame below.
            FrameManager.getNextFrame();
            FrameManager.getSelected().layers.clear();
            FrameManager.getSelected().layers.add(0, new ImageFrame(FrameManager.frame, MainView.sceneObject));
            FrameManager.getSelected().selected++;
            load();
            MainView.redraw();
            ref.paint.setColor(0xffffffff);
            if(Main.handler != null) Main.handler.sendEmptyMessage(80);
        } else if(loadType == IMPORTED){
            //Nothing
        } else {
            // Defaults for a saved project; a BACKGROUND-COLOR or BACKGROUND-PAPER line in the
            // file overrides them.
            MainView.background = 0xffffffff;
            PaperManager.setPaperType(0);
            Debugger.print(Main.fileName);
            // Backs up the folder as it is before loading, so restorePreviousSession can return to
            // this state.
            copyPreviousSession();
            // A missing or unreadable file only prints the stack trace, and init carries on with
            // the fresh frame from clear().
            try {
                loadProject2(Main.fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The work bitmaps are created only after the branch above, because loading a project can
        // change Camera.w and Camera.h through its BOUNDS line.
        MainView.board = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
        MainView.boardCanvas = new Canvas(MainView.board);
        MainView.last = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
        MainView.lastCanvas = new Canvas(MainView.last);
        MainView.top = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
        MainView.bottom = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
        MainView.temp = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
        MainView.tempCanvas = new Canvas(MainView.temp);
        ActionManager.createBitmaps();
        // Guarantees a frame exists before load() asks for the selected one.
        if(frames.isEmpty()) frames.add(new LayeredImageFrame(frame));
        ActionManager.destroy();
        FrameManager.load();
        ActionManager.initialize();
        PaperManager.refresh();
    }

    /**
     * Deletes old temp_ copies first, so the listing below sees only project files, then
     * duplicates each regular file in the project folder as temp_<name>; subfolders such as
     * Playback are not copied. A failed copy is printed and the loop goes on. It also records the
     * first free playback name, so a later restore knows which playback files are newer.
     */
    private static void copyPreviousSession() {
		//Copy main file to temp file
		deletePreviousSession();
        String[] files = FileManager.getFiles(FileManager.PROJECTS + File.separator + Main.projectName, false);
        for(String name : files) {
        	File theFile = new File(FileManager.getFilePath(FileManager.PROJECTS + File.separator + Main.projectName, name));
        	if(theFile.isFile()) {
            	try {
        			FileManager.duplicate(FileManager.PROJECTS + File.separator + Main.projectName, name, "temp_" + name);
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
		lastPlayBackId = getPlaybackId();
	}
    
    /**
     * Rolls the project folder back to the last copyPreviousSession. It deletes every regular file
     * without the temp_ prefix, renames each temp_<name> to <name> (substring(5) drops the
     * five-character prefix), then removes the playback files created since the copy.
     */
    public static void restorePreviousSession() {
		//Replace the project files with their temp copies
        String[] files = FileManager.getFiles(FileManager.PROJECTS + File.separator + Main.projectName, false);
        List<String> temps = new LinkedList<String>();
        for(String name : files) {
        	File theFile = new File(FileManager.getFilePath(FileManager.PROJECTS + File.separator + Main.projectName, name));
        	if(theFile.isFile()) {
        		if(name.startsWith("temp_")) {
        			temps.add(name);
            	} else {
            		theFile.delete();
            	}
        	}
        }
        for(String temp : temps) {
        	File oldFile = new File(FileManager.getFilePath(FileManager.PROJECTS + File.separator + Main.projectName, temp));
        	File newFile = new File(FileManager.getFilePath(FileManager.PROJECTS + File.separator + Main.projectName, temp.substring(5)));
        	oldFile.renameTo(newFile);
        }
        final String UNTITLED = Strings.get(R.string.untitled);
        int lastPlayback = 0;
        try {
        	// The number after the untitled text is read from the recorded id; for the unnumbered
        	// slot, or when no id was recorded, parsing throws and lastPlayback stays 0.
        	lastPlayback = Integer.parseInt(lastPlayBackId.substring(UNTITLED.length()));
        } catch (Exception e) {}
        //Delete all Playback files starting with UNTITLED that are >= lastPlayBackId
        files = FileManager.getFiles(FileManager.PROJECTS + File.separator + Main.projectName + File.separator + "Playback", false);
        for(String name : files) {
        	File theFile = new File(FileManager.getFilePath(FileManager.PROJECTS + File.separator + Main.projectName + File.separator + "Playback", name));
        	if(theFile.isFile()) {
        		int id = 0;
        		try {
                	id = Integer.parseInt(name.substring(UNTITLED.length()));
                } catch (Exception e) {}
        		//If the id >= lastPlayback then delete
        		if(id >= lastPlayback) {
        			theFile.delete();
        		}
        	}
        }
	}
    
    /**
     * Removes every regular file whose name starts with temp_ in the project folder; names are
     * collected first and deleted in a second loop.
     */
    private static void deletePreviousSession() {
    	String[] files = FileManager.getFiles(FileManager.PROJECTS + File.separator + Main.projectName, false);
        List<String> temps = new LinkedList<String>();
        for(String name : files) {
        	File theFile = new File(FileManager.getFilePath(FileManager.PROJECTS + File.separator + Main.projectName, name));
        	if(theFile.isFile() && name.startsWith("temp_")) {
        		temps.add(name);
        	}
        }
        for(String temp : temps) {
        	File theFile = new File(FileManager.getFilePath(FileManager.PROJECTS + File.separator + Main.projectName, temp));
        	theFile.delete();
        }
	}

	/**
	 * Returns the untitled text alone if no Playback file has that name, otherwise the untitled
	 * text followed by the smallest free number from 1 up. Example: with the plain name and 1 both
	 * taken, it returns the untitled text plus 2.
	 */
	private static String getPlaybackId() {
		final String UNTITLED = Strings.get(R.string.untitled);
		boolean done = false;
		int i = 0;
		while(!done) {
			String shortName = UNTITLED + (i == 0 ? "" : i);
			String filename = shortName;
			if(!FileManager.fileExists(FileManager.PROJECTS + File.separator + Main.projectName + File.separator + "Playback", filename)) {
				return shortName;
			}
			i++;
		}
		return "";
	}

	/**
	 * Position of the frame before the selected one, which is -1 when the first frame is selected.
	 */
	private static int getLastIndex() {
		int index = frames.indexOf(FrameManager.getFrame(selected));
		return index - 1;
	}

	/**
	 * Moves the selection to the following position. Past the end, a new frame with a fresh id is
	 * appended and becomes selected. load() then rebuilds the drawing bitmaps for it.
	 */
	public static void next() {
		selected = getNextIndex();
		if(selected > FrameManager.getFramesSize() - 1) {
			FrameManager.getNextFrame();
			LayeredImageFrame f = new LayeredImageFrame(FrameManager.frame);
			getNextFrame();
			f.id = FrameManager.frame;
			frames.add(f);
		}
		FrameManager.load();
	}
	
	/**
	 * getFrame(selected) returns the frame at position selected, so this is normally selected + 1;
	 * when selected is past the end, getFrame returns null, indexOf gives -1 and the result is 0.
	 */
	private static int getNextIndex() {
		int index = frames.indexOf(getFrame(selected));
		return index + 1;
	}
	
	private static int getCurrentIndex() {
		int index = frames.indexOf(getFrame(selected));
		return index;
	}

	/**
	 * Inserts before the frame now at position index, shifting it one place later; an index past
	 * the end makes getFrame return null and indexOf -1, which LinkedList.add rejects with
	 * IndexOutOfBoundsException.
	 */
	private static void add(int index, LayeredImageFrame frame) {
		frames.add(frames.indexOf(getFrame(index)), frame);
	}

	/**
	 * Copies frame i into a new frame with a fresh id and copies its preview and thumbnail files
	 * to the new frame's paths. The copy is inserted at position i, so the original moves to i +
	 * 1, and a failed file copy is only printed. selected is not adjusted, so when it is i or
	 * later it now points one place earlier in content.
	 */
	public static void duplicate(int i) {
		getNextFrame();
		LayeredImageFrame newFrame = new LayeredImageFrame(frames.get(i));
		getNextFrame();
		try {
			FileManager.duplicate(FileManager.PROJECTS + File.separator + Main.projectName, frames.get(i).getPreviewPath(), newFrame.getPreviewPath());
			FileManager.duplicate(FileManager.PROJECTS + File.separator + Main.projectName, frames.get(i).getThumbPath(), newFrame.getThumbPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		add(i, newFrame);
		FrameManager.load();
	}

	/**
	 * Rebuilds the board bitmap and the selected frame's bottom, top and selected images. When the
	 * camera size is unset or AspectRatio has no bounds, the size first defaults to the landscape
	 * screen size and is then replaced by AspectRatio.getNewBounds if that gives a positive
	 * rectangle.
	 */
	public static void load() {
		if(prefs != null){
			if(Camera.w <= 0 || Camera.h <= 0 || AspectRatio.bounds == null) {
				// Example: a 1080 x 1920 screen gives w = 1920 and h = 1080 before the
				// aspect-ratio check.
				Camera.w = Math.max(Camera.screen_w, Camera.screen_h);
				Camera.h = Math.min(Camera.screen_w, Camera.screen_h);
				Rect rect = AspectRatio.getNewBounds(Camera.screen_w, Camera.screen_h);
				if(rect.width() > 0 && rect.height() > 0) {
					Camera.w = rect.width();
					Camera.h = rect.height();
				} else {
					AspectRatio.refreshRect();
				}
			}
			MainView.board = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
			MainView.boardCanvas = new Canvas(MainView.board);
			getSelected().createBottom();
			getSelected().createTop();
			getSelected().createSelected();
			MainView.saveLast();
			MainView.redraw();
			Debugger.print("LOADED");
		}
	}

	/**
	 * Always stores the selected frame's layer preview and layer data; with savePreview it also
	 * stores the frame preview and rewrites the project data file, which in turn refreshes the
	 * temp_ backups.
	 */
	public static void save(boolean savePreview) {
		Debugger.print("SAVING");
		getSelected().saveLayerPreview();
		getSelected().saveLayer();
		if(savePreview) {
			Debugger.print("SAVING PREVIEW2");
			getSelected().savePreview();
			if(!frames.isEmpty()) {
				saveProject2(Main.projectName);
			}
		}
	}
	
	/**
	 * Same stores as save(true), except that the project data file and the temp_ backups are left
	 * as they are.
	 */
	public static void pauseSave() {
		Debugger.print("PAUSE SAVING");
		getSelected().saveLayerPreview();
		getSelected().saveLayer();
		getSelected().savePreview();
	}

	/**
	 * Empties the cache and the frame list, then starts over with one frame: after frames.clear,
	 * getMax is 0, so the new frame gets id 1 and frame ends at 1.
	 */
	public static void clear() {
		FileManager.clearCache();
		selected = 0;
		frame = 0;
		frames.clear();
		LayeredImageFrame f = new LayeredImageFrame(frame);
		getNextFrame();
		f.id = frame;
		frames.add(f);
		FrameManager.load();
	}

	/**
	 * Returns the preview of the frame at that position, or, when none loads, a blank bitmap a
	 * quarter of the camera size in each dimension; a 1920 x 1080 camera gives 480 x 270.
	 */
	public static Bitmap loadFrame(int frame) {
		Bitmap b = frames.get(frame).loadPreview();
		if(b == null) b = Bitmap.createBitmap(Camera.w/4, Camera.h/4, Bitmap.Config.ARGB_8888);
		return b;
	}
	
	public static Bitmap loadFrame(LayeredImageFrame frame) {
		Bitmap b = frame.loadPreview();
		if(b == null) b = Bitmap.createBitmap(Camera.w/4, Camera.h/4, Bitmap.Config.ARGB_8888);
		return b;
	}
	
	/**
	 * The thumbnail fallback is an eighth of the camera size, for example 240 x 135 for a 1920 x
	 * 1080 camera.
	 */
	public static Bitmap loadFrameThumb(LayeredImageFrame frame) {
		Bitmap b = frame.loadThumb();
		if(b == null) b = Bitmap.createBitmap(Camera.w/8, Camera.h/8, Bitmap.Config.ARGB_8888);
		return b;
	}

	/**
	 * The argument is a position, not a frame's id field: the element at that position is
	 * returned, counting from 0. Example: with three frames, getFrame(2) is the last frame and
	 * getFrame(3) is null. A negative argument returns the first frame.
	 */
	public static LayeredImageFrame getFrame(int id) {
		int index = 0;
		for (LayeredImageFrame frame : frames) {
			index++;
			if (index > id)
				return frame;
		}
		return null;
	}

	/**
	 * Appends a frame with a fresh id without changing the selection; the value from frame++ only
	 * reaches the constructor, and getNextFrame replaces it before the id is set.
	 */
	public static void getNewFrame() {
		frame++;
		LayeredImageFrame f = new LayeredImageFrame(frame);
		getNextFrame();
		f.id = frame;
		frames.add(f);
	}

	/**
	 * Removes the frame at position selected after deleting its stored data, keeps selected within
	 * the list, and adds a fresh frame if the list becomes empty; unlike delete(int), it does not
	 * call load().
	 */
	public static void delete() {
		getSelected().delete();
		frames.remove(selected);
		if(selected > FrameManager.getFramesSize() - 1) selected = FrameManager.getFramesSize() - 1;
		if(selected < 0) selected = 0;
		if(frames.isEmpty()) {
			LayeredImageFrame f = new LayeredImageFrame(frame);
			getNextFrame();
			f.id = frame;
			frames.add(f);
		}
	}

	/**
	 * Removing a frame at or before the selection moves selected down by one. An earlier removal
	 * keeps the same frame selected, and removing the selected frame selects the one before it.
	 * Example: with selected 2, delete(1) gives selected 1, the same frame; with selected 0,
	 * delete(0) gives -1, clamped below to 0.
	 */
	public static void delete(int i) {
		frames.get(i).delete();
		frames.remove(i);
		if(i <= selected) selected--;
		if(frames.isEmpty()) {
			LayeredImageFrame f = new LayeredImageFrame(frame);
			getNextFrame();
			f.id = frame;
			frames.add(f);
		}
		// Clamping runs after the empty-list refill, so selected is a valid position when load()
		// runs.
		if(selected > FrameManager.getFramesSize() - 1) selected = FrameManager.getFramesSize() - 1;
		if(selected < 0) selected = 0;
		FrameManager.load();
	}

	/**
	 * Swaps the frame at index with the one before it by removing position index - 1 and
	 * reinserting it at index. Example: A B C with index 2 gives A C B. selected follows whichever
	 * of the two frames it pointed to, and index 0 is ignored.
	 */
	public static void moveBack(int index) {
		if(index != 0) {
			frames.add(index, frames.remove(index-1));
			if(index == selected) {
				selected--;
			} else if(selected == index-1) {
				selected++;
			}
		}
	}

	/**
	 * Swaps the frame at index with the one after it, so A B C with index 0 gives B A C; selected
	 * follows the moved frames, and the last index is ignored.
	 */
	public static void moveForward(int index) {
		if(index != frames.size() - 1) {
			frames.add(index + 1, frames.remove(index));
			if(index == selected) {
				selected++;
			} else if(selected == index+1) {
				selected--;
			}
		}
	}

	/**
	 * Appends a frame with a fresh id at the end without selecting it or calling load().
	 */
	public static void addNewFrame() {
		getNextFrame();
		LayeredImageFrame f = new LayeredImageFrame(frame);
		getNextFrame();
		f.id = frame;
		frames.add(f);
	}

	/**
	 * Counts by iterating, which gives the same number as frames.size().
	 */
	public static int getFramesSize() {
		int index = 0;
		for (Frame frame : frames) {
			index++;
		}
		return index;
	}

	/**
	 * Keeps the list from being empty: an empty list gets a new frame with a fresh id and selected
	 * 0, and a selected past the end is moved to the last position.
	 */
	public static LayeredImageFrame getSelected() {
		if(frames.isEmpty()) {
			LayeredImageFrame f = new LayeredImageFrame(frame);
			getNextFrame();
			f.id = frame;
			frames.add(f);
			selected = 0;
			getNextFrame();
		} else if(selected > frames.size() - 1) {
			selected = frames.size() - 1;
		}
		return frames.get(selected);
	}
	
	/**
	 * Writes data.painter2 in Main.projectName's folder; dir is only checked for null and is not
	 * part of the path. The order is CAMERA, BACKGROUND-COLOR, BACKGROUND-PAPER, BOUNDS, each
	 * layer of the selected frame, SELECTED_LAYER, then each reference image, which is the layout
	 * loadProject2 reads. Only the selected frame's layers are written.
	 */
	public static void saveProject2(String dir) {
		Debugger.print("SAVING PROJECT");
		if(dir != null) {
			String name = "data";
			String newName = name + (name.endsWith(".painter2") ? "" : ".painter2");
			File file = new File(FileManager.getFilePath(FileManager.PROJECTS + File.separator + Main.projectName, newName));
			FileWriter writer;
			try {
				writer = new FileWriter(file);
				// Seven space-separated values; loadProject2 applies none of them unless all seven
				// are present.
				writer.write(CAMERA + Camera.tx + " " + Camera.ty + " " + Camera.px + " " + Camera.py + " " + Camera.zoom + " " + Camera.deg + " " + Camera.mirror);
				writer.write(System.getProperty("line.separator"));
				writer.write(BACKGROUND_COLOR + MainView.background);
				writer.write(System.getProperty("line.separator"));
				writer.write(BACKGROUND_PAPER + PaperManager.paper + " " + PaperManager.colorize);
				writer.write(System.getProperty("line.separator"));
				writer.write(BOUNDS + Camera.w + " " + Camera.h);
				writer.write(System.getProperty("line.separator"));
				for(ImageFrame layer : getSelected().layers) {
					layer.save(writer);
				}
				writer.write(SELECTED_LAYER + getSelected().selected);
				writer.write(System.getProperty("line.separator"));
				for(ReferenceImage ref : images) {
					ref.save(writer);
				}
				writer.flush();
				writer.close();
				// Refreshes the temp_ copies and the recorded playback slot, so a later restore
				// returns to this saved state; it is skipped when writing throws.
				copyPreviousSession();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the project file line by line into local lists, then replaces the selected frame's
	 * layers and appends to the reference images. Unknown lines are skipped, and a value that
	 * fails to parse keeps the previous setting. A missing file throws before any state changes.
	 */
	public static void loadProject2(String filename) throws IOException  {
		Debugger.printBorder();
		List<ImageFrame> layers = new LinkedList<ImageFrame>();
		// This local list shadows the static images field; its contents are appended to
		// FrameManager.images after parsing.
		List<ReferenceImage> images = new LinkedList<ReferenceImage>();
		int selectedLayer = 0;
		InputStream is = null;
		Debugger.print("fileName = " + filename);
		is = new FileInputStream(FileManager.getFilePath(FileManager.PROJECTS + File.separator + Main.projectName, filename));
		if (is != null) {
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			boolean done = false;
			while (!done) {
				String line = reader.readLine();
				if (line == null) {
					done = true;
					break;
				} else if(line.startsWith(COMMENT)) {
					//Ignore comments
				} else if(line.startsWith(CAMERA)) {
					Debugger.print(line);
					// Splitting on the prefix leaves the values in parts[1]; a line holding only
					// the prefix has no second part and is ignored.
					String[] parts = line.split(CAMERA);
					if(parts.length > 1) {
						String values = parts[1];
						parts = values.trim().split(" ");
						// Example: a CAMERA line with seven values such as 0.0 0.0 0.0 0.0 1.0 0.0
						// 1 is applied; six or fewer leave the camera unchanged.
						if(parts.length > 6) {
							String tx = parts[0];
							String ty = parts[1];
							String px = parts[2];
							String py = parts[3];
							String zoom = parts[4];
							String deg = parts[5];
							String mirror = parts[6];
							tx = tx.trim();
							ty = ty.trim();
							px = px.trim();
							py = py.trim();
							zoom = zoom.trim();
							deg = deg.trim();
							mirror = mirror.trim();
							// The fields are assigned in order, so a bad value leaves the fields
							// before it updated and those after it unchanged.
							try {
								Camera.tx = Float.parseFloat(tx);
								Camera.ty = Float.parseFloat(ty);
								Camera.px = Float.parseFloat(px);
								Camera.py = Float.parseFloat(py);
								Camera.zoom = Float.parseFloat(zoom);
								Camera.deg = Float.parseFloat(deg);
								Camera.mirror = Integer.parseInt(mirror);
							} catch (Exception e) {
								
							}
						}
					}
				} else if(line.startsWith(BACKGROUND_COLOR)) {
					Debugger.print(line);
					String[] parts = line.split(BACKGROUND_COLOR);
					if(parts.length > 1) {
						String color = parts[1];
						color = color.trim();
						try {
							MainView.background = Integer.parseInt(color);
						} catch (Exception e) {
							
						}
					}
				} else if(line.startsWith(SELECTED_LAYER)) {
					Debugger.print(line);
					String[] parts = line.split(SELECTED_LAYER);
					if(parts.length > 1) {
						String color = parts[1];
						color = color.trim();
						try {
							selectedLayer = Integer.parseInt(color);
						} catch (Exception e) {
							
						}
					}
				} else if(line.startsWith(BACKGROUND_PAPER)) {
					Debugger.print(line);
					String[] parts = line.split(BACKGROUND_PAPER);
					if(parts.length > 1) {
						String values = parts[1];
						parts = values.trim().split(" ");
						if(parts.length > 1) {
							String paper = parts[0];
							String colorize = parts[1];
							paper = paper.trim();
							colorize = colorize.trim();
							try {
								int paperType = Integer.parseInt(paper);
								// Boolean.parseBoolean is true only for "true" in any letter case,
								// so other text turns colorize off instead of failing.
								boolean col = Boolean.parseBoolean(colorize);
								PaperManager.colorize = col;
								PaperManager.setPaperType(paperType);
							} catch (Exception e) {
								
							}
						}
					}
				} else if(line.startsWith(BOUNDS)) {
					Debugger.print(line);
					String[] parts = line.split(BOUNDS);
					if(parts.length > 1) {
						String bounds = parts[1];
						parts = bounds.trim().split(" ");
						if(parts.length > 1) {
							String w = parts[0];
							String h = parts[1];
							w = w.trim();
							h = h.trim();
							try {
								// If the height fails to parse, Camera.w has already taken the new
								// width.
								Camera.w = Integer.parseInt(w);
								Camera.h = Integer.parseInt(h);
							} catch (Exception e) {
								
							}
						}
					}
				} else if(line.startsWith(LAYER)) {
					Debugger.print(line);
					// The header line and the reader are passed together, so any lines the layer
					// reads itself are not seen by this loop.
					ImageFrame frame = new ImageFrame(0);
					frame.load(line, reader);
					layers.add(frame);
				} else if(line.startsWith(REFERENCE_IMAGE)) {
					Debugger.print(line);
					// Same hand-off as for layers: lines the reference image reads itself are
					// skipped here.
					ReferenceImage ref = new ReferenceImage();
					ref.load(line, reader);
					images.add(ref);
				}
			}
		}
		// Layers already on the selected frame whose id is missing from the file are kept,
		// appended after the file's layers.
		List<ImageFrame> cachedFrames = FrameManager.getSelected().getLayers();
		if (!cachedFrames.isEmpty()) {
			for (ImageFrame cachedLayer : cachedFrames) {
				boolean found = false;
				for (ImageFrame layer : layers) {
					if (layer.id == cachedLayer.id)
						found = true;
				}
				if (!found) {
					layers.add(cachedLayer);
				}
			}
		}
		getSelected().layers.clear();
		for (int i = 0; i < layers.size(); i++) {
			ImageFrame layer = layers.get(i);
			// Each layer's bare-id name is renamed to layer_<id> and the bare name deleted before
			// the layer joins the rebuilt list.
			FileManager.rename(FileManager.PROJECTS + File.separator + Main.projectName, layer.id + "", "layer_" + layer.id);
			FileManager.delete(FileManager.PROJECTS + File.separator + Main.projectName, layer.id + "");
			getSelected().layers.add(layer);
		}
		for (int i = 0; i < images.size(); i++) {
			ReferenceImage ref = images.get(i);
			FrameManager.images.add(ref);
		}
		// The saved selected layer is used only if it is a valid position in the rebuilt list;
		// otherwise the current selection stays.
		if(selectedLayer >= 0 && selectedLayer < FrameManager.getSelected().layers.size()) {
			FrameManager.getSelected().selected = selectedLayer;
		}
		// Moves the counter past every id in use, then gives each frame still carrying id 0 a
		// fresh id.
		FrameManager.frame = FrameManager.getMax()+1;
		for (LayeredImageFrame f : frames) {
			if(f.id == 0) {
				FrameManager.getNextFrame();
				f.id = FrameManager.frame;
			}
		}
		FrameManager.getSelected().updateCanvasSizeFromImage();
		ActionManager.createBitmaps();
	}

	/**
	 * Largest getMaxId over all frames, or 0 when there are none; getNextFrame adds one to it.
	 */
	static int getMax() {
		int max = 0;
		for (LayeredImageFrame f : frames) {
			max = Math.max(max, f.getMaxId());
		}
		return max;
	}

	/**
	 * Lists the directory names under the projects folder as an array, in the order FileManager
	 * returns them.
	 */
	public static CharSequence[] getProjects() {
		List<String> dirs = FileManager.getDirectories(FileManager.PROJECTS);
		CharSequence[] ds = new CharSequence[dirs.size()];
		for(int i = 0; i < ds.length; i++) {
			ds[i] = dirs.get(i);
		}
		return ds;
	}

	/**
	 * Removes the named project from the projects folder.
	 */
	public static void delete(String name) {
		FileManager.delete(FileManager.PROJECTS, name);
	}

	/**
	 * Returns a new list of the frames whose visible flag is set, in list order; changing that
	 * list does not change frames.
	 */
	public static List<LayeredImageFrame> getVisibleFrames() {
		List<LayeredImageFrame> vf = new LinkedList<LayeredImageFrame>();
		for (LayeredImageFrame f : frames) {
			if(f.visible) vf.add(f);
		}
		return vf;
	}

	/**
	 * Updates the counter instead of returning a value; two calls in a row give the same number
	 * unless the frames change between them.
	 */
	public static void getNextFrame() {
		frame = getMax() + 1;
	}

	/**
	 * Grows bounds to cover the non-transparent pixels of img and collects
	 * those pixels into pixs.
	 * 
	 * @param img
	 * @param bounds
	 * @param pixs
	 */
	private static void getImageBounds(Bitmap img, Rect bounds, List<Pixel> pixs) {
		// The -1 checks treat -1 as unset, so a caller passing -1 on every side gets all four set
		// by the first opaque pixel; afterwards each side only moves outward.
		int iw = img.getWidth();
		int ih = img.getHeight();
		int[] pixels = new int[iw * ih];
		img.getPixels(pixels, 0, iw, 0, 0, iw, ih);
		for (int y = 0; y < ih; y++) {
			for (int x = 0; x < iw; x++) {
				// Row-major indexing matches the stride iw passed to getPixels.
				int pixel = pixels[(y * iw) + x];
				if (Color.alpha(pixel) > 0) {
					if (bounds.top == -1 || y < bounds.top)
						bounds.top = y;
					if (bounds.left == -1 || x < bounds.left)
						bounds.left = x;
					if (bounds.bottom == -1 || y > bounds.bottom)
						bounds.bottom = y;
					if (bounds.right == -1 || x > bounds.right)
						bounds.right = x;
					// Pixels are added in row-major order, top row first, left to right.
					pixs.add(new Pixel(x, y, pixel));
				}
			}
		}
	}
	
	/**
	 * Returns the bounds of the non-transparent pixels of img, or -1 on every
	 * side when there are none.
	 * 
	 * @param img
	 */
	public static Rect getImageBounds(Bitmap img) {
		// Starts at -1 on every side, which is also what comes back for a fully transparent image.
		Rect bounds = new Rect(-1, -1, -1, -1);
		int iw = img.getWidth();
		int ih = img.getHeight();
		int[] pixels = new int[iw * ih];
		img.getPixels(pixels, 0, iw, 0, 0, iw, ih);
		for (int y = 0; y < ih; y++) {
			for (int x = 0; x < iw; x++) {
				int pixel = pixels[(y * iw) + x];
				if (Color.alpha(pixel) > 0) {
					if (bounds.top == -1 || y < bounds.top)
						bounds.top = y;
					if (bounds.left == -1 || x < bounds.left)
						bounds.left = x;
					if (bounds.bottom == -1 || y > bounds.bottom)
						bounds.bottom = y;
					if (bounds.right == -1 || x > bounds.right)
						bounds.right = x;
				}
			}
		}
		// right and bottom are the last opaque column and row themselves, not one past them.
		// Example: a single opaque pixel at x 5, y 3 gives left 5, top 3, right 5, bottom 3, so
		// Rect.width() reports 0.
		return bounds;
	}

	/**
	 * Position and ARGB colour of one opaque pixel, as collected by the private getImageBounds.
	 */
	static class Pixel {
		@SuppressWarnings("unused")
		public Pixel(int x, int y, int color) {
			this.x = x;
			this.y = y;
			this.color = color;
		}

		int x;
		int y;
		int color;
	}

	/**
	 * Returns the first of thumb_0, thumb_1 and so on that has no file in the project folder; it
	 * only picks the name and creates nothing.
	 */
	public static String getNewThumbName() {
		boolean done = false;
		int i = 0;
		while(!done) {
			String shortName = "thumb_" + i;
			String filename = shortName;
			if(!FileManager.fileExists(FileManager.PROJECTS + File.separator + Main.projectName, filename)) {
				return shortName;
			}
			i++;
		}
		return "";
	}
	
	/**
	 * Draws each reference image on the canvas in list order.
	 */
	public static void drawReferenceImages(Canvas canvas) {
		for(ReferenceImage image : images) {
			image.draw(canvas);
		}
	}
	
	/**
	 * Offers the touch to each reference image in list order and stops at the first that returns
	 * true, so later images never see it; false means none took it, which is also the result when
	 * there are no images.
	 */
	public static boolean onDown(int x, int y) {
		for(ReferenceImage image : images) {
			if(image.onDown(x,y)) return true;
		}
		return false;
	}

	public static boolean onMove(int x, int y) {
		for(ReferenceImage image : images) {
			if(image.onMove(x,y)) return true;
		}
		return false;
	}

	public static boolean onUp() {
		for(ReferenceImage image : images) {
			if(image.onUp()) return true;
		}
		return false;
	}

	/**
	 * The two-finger variants follow the same first-taker rule, passing both pointer positions to
	 * each image.
	 */
	public static boolean onMultiDown(int x1, int y1, int x2, int y2) {
		for(ReferenceImage image : images) {
			if(image.onMultiDown(x1,y1,x2,y2)) return true;
		}
		return false;
	}

	public static boolean onMultiMove(int x1, int y1, int x2, int y2) {
		for(ReferenceImage image : images) {
			if(image.onMultiMove(x1,y1,x2,y2)) return true;
		}
		return false;
	}

	public static boolean onMultiUp() {
		for(ReferenceImage image : images) {
			if(image.onMultiUp()) return true;
		}
		return false;
	}
}
