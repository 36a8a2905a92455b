/*
 * Maps the app's named folders to paths under the external storage directory, then reads, writes,
 * lists, copies, moves and deletes files there through static methods. Those methods share the
 * Context, the hasSD flag and the root name that init sets. When hasSD is false, most single-file
 * methods fall back to the app's private files directory. There each file is stored flat, under
 * its would-be external path with every File.separator replaced by an underscore
 * (convertForInternal). The listing methods merge both places: the external entries come first,
 * then the private files whose flattened names start with the folder's flattened prefix. init must
 * run before any method that touches context or hasSD, since both stay unset until then.
 */
package com.dalvetec.infinitestudio;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no instance state; every field and method is static, so the whole app shares one storage
 * setup.
 */
public class FileManager {

	/**
	 * Top folder of every path the getters at the end build; getExportPath, getProjectsPath and
	 * getSVGPath also insert root beneath it.
	 */
	private static final String STUDIO_ROOT = "Infinite Studio";
	public static final String TESTER_ROOT = "Tester";
	public static final String PAINTER_ROOT = "Painter";
	public static final String ANIMATION_ROOT = "Animation";
	public static final String MANGA_ROOT = "Manga";
	public static final String DESIGN_ROOT = "Design";
	public static final String STORYBOARD_ROOT = "Storyboard";
	public static final String INSPIRE_ROOT = "Inspire";
	public static final String PATTERNS_ROOT = "Patterns";

	/**
	 * Folder names that the path getters join under STUDIO_ROOT, with PROJECTS and EXPORT placed
	 * under root as well.
	 */
	private static final String PROJECTS = "Projects";
	private static final String CACHE = "Cache";
	private static final String CLIPBOARD = "Clipboard";
	private static final String EXTRA = "Extra";
	private static final String EXPORT = "Export";
	private static final String SHAPES = "Shapes";
	public static final String STAMPS = "Stamps";
	public static final String SVG = "SVG";
	public static final String STROKES = "Strokes";
	public static final String PLAYBACK = "Playback";
	public static final String FILE_PATH = "FILE_PATH";
	
	/**
	 * Set only by init. Every private-storage fallback and every listing method dereferences it,
	 * so reaching one of them before init throws NullPointerException.
	 */
	private static Context context;
	/**
	 * Storage state sampled once in init and never refreshed, so a card mounted or removed later
	 * goes unseen until init runs again. save, both getFile overloads, getFileOutputStream,
	 * fileExists, getNewExtraPath, getExtraDirectory and move branch on it.
	 */
	public static boolean hasSD;

	/**
	 * Folder placed between STUDIO_ROOT and Projects, Export or SVG; init sets it.
	 */
	public static String root = "";

	/**
	 * Must be called before the rest of the class is used. It stores the context for private files
	 * and the root name, and samples the storage state.
	 */
	public static void init(Context mContext, String rootName) {
		context = mContext;
		root = rootName;
		// With parentheses this calls the private method of the same name, not the field it
		// assigns.
		hasSD = FileManager.hasSD();
	}

	/**
	 * True only for MEDIA_MOUNTED; a read-only mount counts as absent here, unlike in
	 * externalAvailable.
	 */
	private static boolean hasSD() {
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}

	/**
	 * Reads the state fresh on each call, accepts writable and read-only mounts alike, and leaves
	 * the hasSD field untouched.
	 */
	public static boolean externalAvailable() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
		} else {
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}

	/**
	 * Writes bytes to subFolder/fileName under the storage root and returns the path, or null on
	 * an IOException. Even in the private case it returns the external-style path;
	 * getFile(subFolder, name) and getFileInputStream flatten that path again to find the file.
	 */
	public static String save(String subFolder, String fileName, byte[] bytes) {// without external storage, writes to an internal file named after the flattened path

		String dir = Environment.getExternalStorageDirectory() + File.separator + subFolder;
		String filePath = dir + File.separator + fileName;

		Debugger.print("Has SD = "+hasSD);
		if (hasSD) {
			try {
				File f = new File(dir);
				// Creates missing parent folders first, since createNewFile and FileOutputStream
				// fail when the folder is absent.
				if (!f.isDirectory())
					f.mkdirs();

				File f2 = new File(filePath);
				// Its result is ignored; the FileOutputStream below truncates an existing file, so
				// saving over a name replaces its contents.
				f2.createNewFile();
				FileOutputStream fo = new FileOutputStream(f2);
				fo.write(bytes);
				fo.flush();
				fo.close();
				return f2.getPath();
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
		} else {
			try {
				// If the external directory were /sd, subFolder "A/B" and fileName "c.png" give
				// "/sd/A/B/c.png", stored privately as "_sd_A_B_c.png".
				FileOutputStream fos = context.openFileOutput(convertForInternal(filePath), Context.MODE_PRIVATE);
				fos.write(bytes);
				fos.close();
				return filePath;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Empties STUDIO_ROOT/Cache on external storage and deletes every private file whose name
	 * starts with the flattened cache path, so both places save can write to are cleared. Only
	 * direct children go; File.delete cannot remove a subfolder that still holds files.
	 */
	public static void clearCache() {
		String cacheDir = Environment.getExternalStorageDirectory() + File.separator + getCachePath();

		File dir = new File(cacheDir);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			for (File f : files) {
				f.delete();
			}
		}
		// This pass runs whatever hasSD says, so leftovers from either mode are removed.
		String[] internalFiles = context.fileList();
		for (String f : internalFiles) {
			if (f.startsWith(convertForInternal(cacheDir))) {
				context.deleteFile(f);
			}
		}
	}

	/**
	 * Uses the device clock in its default time zone and gives 17 digits with no separators.
	 */
	public static String getDateTimeString() {
		// Year, month, day, hour, minute, second and millisecond, so getNewExtraPath gets a
		// different name for calls that are at least a millisecond apart.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Creates an empty file with a timestamp name and a .jpg ending, and returns its path so the
	 * caller has a file to write into. On external storage it lies in STUDIO_ROOT/Extra. A
	 * createNewFile failure is only logged, and the path is still returned.
	 */
	public static String getNewExtraPath() {
		if (hasSD) {
			String f = Environment.getExternalStorageDirectory() + File.separator + getExtraPath();
			File file = new File(f);
			if (!file.isDirectory())
				file.mkdirs();

			String fileName = FileManager.getDateTimeString();
			String fileType = ".jpg";
			File file2 = new File(f + File.separator + fileName + fileType);
			try {
				file2.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return file2.getPath();
		} else {
			// No folder is made for dir; it serves only as the prefix of the file name built
			// below.
			String dir = context.getFilesDir() + File.separator + convertForInternal(File.separator + getExtraPath());
			File file = new File(dir);

			String fileName = FileManager.getDateTimeString();
			String fileType = ".jpg";
			// The whole tail is flattened, so this gives getFilesDir() + File.separator + "_Infinite Studio_Extra"
			// + "_<date>.jpg" as a single file directly in the files directory, not inside a
			// subfolder.
			File file2 = new File(file + convertForInternal(File.separator + fileName + fileType));
			try {
				file2.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return file2.getPath();
		}
	}
	
	/**
	 * Returns the folder for extra files and creates it when missing. In the private branch the
	 * flattened "_<STUDIO_ROOT>_Extra" is appended to getFilesDir() with no separator. A files
	 * directory /d/files therefore yields /d/files_<STUDIO_ROOT>_Extra, a folder beside it.
	 */
	public static String getExtraDirectory() {
		if (hasSD) {
			String s = Environment.getExternalStorageDirectory() + File.separator + getExtraPath();
			File file = new File(s);
			if (!file.isDirectory())
				file.mkdirs();
			return s;
		} else {
			String dir = context.getFilesDir() + convertForInternal(File.separator + getExtraPath());
			File file = new File(dir);
			if (!file.isDirectory())
				file.mkdirs();
			return file.getPath();
		}
	}

	/**
	 * Writes into private storage under the exact name, with no flattening. openFileOutput rejects
	 * a name that holds a separator, so callers pass a bare name; errors are only logged.
	 */
	public static void privateSave(String name, byte[] bytes) {
		try {
			FileOutputStream fo = context.openFileOutput(name, Context.MODE_PRIVATE);
			fo.write(bytes);
			fo.flush();
			fo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens subFolder/name for reading, or returns null when it is not found. Without external
	 * storage it looks up the flattened name that save and getFileOutputStream write, so the three
	 * stay in step.
	 */
	public static FileInputStream getFile(String subFolder, String name) {
		Debugger.print("hasSD = "+hasSD);
		if (hasSD) {
			File f = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder);
			// The folder is created even on a read, so looking up a missing file can leave an
			// empty folder behind.
			if (!f.isDirectory())
				f.mkdirs();
			try {
				Debugger.print(f+File.separator+name);
				return new FileInputStream(f + File.separator + name);
			} catch (FileNotFoundException e) {
				Debugger.print("file not found");
				e.printStackTrace();
			}
		} else {
			File f = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder);

			Debugger.print("path = "+convertForInternal(f + File.separator + name));
			try {
				return context.openFileInput(convertForInternal(f + File.separator + name));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Copies src to dst inside one subFolder through getFile and getFileOutputStream, so it
	 * follows the current storage mode. src must exist, since a null stream from either call is
	 * not checked.
	 */
	public static void duplicate(String subFolder, String src, String dst) throws IOException {
		FileInputStream fileIn = FileManager.getFile(subFolder, src);
		FileOutputStream fileOut = FileManager.getFileOutputStream(subFolder, dst);

		InputStream in = fileIn;
		OutputStream out = fileOut;

		byte[] buffer = new byte[4096];
		int n = 0;
		long count = 0;
		// Loops until read reports -1 at the end of the stream; each pass writes only the n bytes
		// read, so the last partial chunk is not padded.
		while (-1 != (n = in.read(buffer))) {
			out.write(buffer, 0, n);
			count += n;
		}
		in.close();
		out.close();
	}

	/**
	 * Creates or truncates subFolder/name and returns a stream for writing, or null on failure.
	 * The private fallback uses the same flattened name as save, and MODE_PRIVATE replaces any
	 * earlier contents.
	 */
	public static FileOutputStream getFileOutputStream(String subFolder, String name) {
		if (hasSD) {
			File f = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder);
			if (!f.isDirectory())
				f.mkdirs();

			File f2 = new File(f + File.separator + name);
			try {
				f2.createNewFile();
				return new FileOutputStream(f2);
			} catch (IOException e) {
				Debugger.print("problem creating new");
				e.printStackTrace();
			}
		} else {
			File f = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder);
			try {
				return context.openFileOutput(convertForInternal(f + File.separator + name), Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Ignores hasSD, unlike getFile. It tries the external file first and then the flattened
	 * private name, so it finds a file written in either mode, and returns null when neither
	 * exists.
	 */
	public static FileInputStream getFileInputStream(String subFolder, String name) {
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder);
		if (!f.isDirectory())
			f.mkdirs();

		File f2 = new File(f + File.separator + name);

		FileInputStream stream = null;
		try {
			stream = new FileInputStream(f2);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				stream = context.openFileInput(convertForInternal(f + File.separator + name));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		return stream;
	}

	/**
	 * Lists subFolder from both places: external names first, in the order File.list gives them,
	 * then private files under the flattened prefix. With fullPath set, external entries get the
	 * real folder path and private ones the flattened prefix. clearDirectory relies on that to
	 * delete each kind the right way.
	 */
	public static String[] getFiles(String subFolder, boolean fullPath) {
		File pathDir = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder);
		if (!pathDir.isDirectory())
			pathDir.mkdirs();
		
		// Null when the folder cannot be read. Then only the private names are returned, with no
		// prefix even when fullPath is set.
		String[] fileList = pathDir.list();		
		
		String[] internalFiles = context.fileList();
		List<String> subFiles = new LinkedList<String>();
		for (String s : internalFiles) {
			// Private files have no folders, so this name prefix decides membership. A file
			// flattened from Proj/sub/a also matches and is listed as "sub_a".
			if (s.startsWith(convertForInternal(pathDir + File.separator))) {
				subFiles.add(s);
			}
		}
		String[] subs = new String[subFiles.size()];
		for (int i = 0; i < subFiles.size(); i++) {
			subs[i] = subFiles.get(i);
			// The flattened folder prefix is removed, so the internal name "_x_Proj_my_file" is
			// listed as "my_file". An external name that happens to match adds a second entry, and
			// nothing removes duplicates.
			subs[i] = subs[i].substring(convertForInternal(pathDir + File.separator).length());
		}
		
		String[] files;
		if (fileList != null && subs != null) {
			files = new String[fileList.length + subs.length];
			for (int i = 0; i < fileList.length; i++) {
				// Slots 0 to fileList.length - 1 hold the external entries; the private ones
				// follow from index fileList.length on.
				files[i] = (fullPath ? pathDir + File.separator : "") + fileList[i];
			}
			int j = 0;
			for (int i = fileList.length; i < fileList.length + subs.length; i++) {
				files[i] = (fullPath ? convertForInternal(pathDir + File.separator) : "") + subs[j];
				j++;
			}
			return files;
		} else if (fileList != null) {
			return fileList;
		} else if (subs != null) {
			return subs;
		}
		
		return null;
	}

	/**
	 * Same merge as getFiles, but the external part comes from listFiles sorted newest first. That
	 * part is never null, so the result is never null and fullPath applies to both parts.
	 */
	public static String[] getFiles2(String subFolder, boolean fullPath) {
		File pathDir = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder);
		if (!pathDir.isDirectory())
			pathDir.mkdirs();

		File[] fileList = pathDir.listFiles();
		if (fileList == null)
			fileList = new File[0];
		// When listFiles returns null an empty array is used, so internal files are still listed. The
		// comparator orders files newest first by lastModified; it compares f2 to f1 on purpose to
		// reverse the order.
		Arrays.sort(fileList, new Comparator<File>(){
		    @Override
		    public int compare(final File f1, final File f2) {
		        return Long.valueOf( f2.lastModified() ).compareTo(f1.lastModified());
		    }});
		
		String[] fileListS = new String[fileList.length];
		for(int i = 0; i < fileList.length; i++){
			// Takes the name from the last segment of the file's URI; both it and getName are
			// logged below for comparison.
			Uri uri = Uri.fromFile(fileList[i]);
			fileListS[i] = uri.getLastPathSegment();
			Debugger.print("fileName1 = "+fileList[i].getName());
			Debugger.print("fileName2 = "+uri.getLastPathSegment());
		}
		
		String[] internalFiles = context.fileList();
		List<String> subFiles = new LinkedList<String>();
		for (String s : internalFiles) {
			if (s.startsWith(convertForInternal(pathDir + File.separator))) {
				subFiles.add(s);
			}
		}
		String[] subs = new String[subFiles.size()];
		for (int i = 0; i < subFiles.size(); i++) {
			subs[i] = subFiles.get(i);
			subs[i] = subs[i].substring(convertForInternal(pathDir + File.separator).length());
		}
		
		String[] files;
		if (fileListS != null && subs != null) {
			files = new String[fileListS.length + subs.length];
			for (int i = 0; i < fileListS.length; i++) {
				files[i] = (fullPath ? pathDir + File.separator : "") + fileListS[i];
			}
			int j = 0;
			for (int i = fileListS.length; i < fileListS.length + subs.length; i++) {
				files[i] = (fullPath ? convertForInternal(pathDir + File.separator) : "") + subs[j];
				j++;
			}
			return files;
		} else if (fileListS != null) {
			return fileListS;
		} else if (subs != null) {
			return subs;
		}
		
		return null;
	}
	
	/**
	 * Removes the folder name, and all it holds, from Projects under root; it acts only on
	 * external storage.
	 */
	public static void deleteProject(String name){
		File fileOrDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + getProjectsPath() + File.separator + name + File.separator);
		Debugger.print(fileOrDirectory.getAbsolutePath());
		deleteRecursive(fileOrDirectory);
	}

	/**
	 * Deletes children before the folder itself, because File.delete removes a folder only when it
	 * is empty. For a missing path isDirectory is false and delete just returns false.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * Removes subFolder/name from external storage, recursively when it is a folder; private
	 * copies are left as they are.
	 */
	public static void delete(String subFolder, String name) {
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder + File.separator + name);
		deleteRecursive(f);
	}

	/**
	 * Flattens a path into a single private-file name, so "/sd/A/b.png" becomes "_sd_A_b.png".
	 * This cannot be undone, because "A_b" and "A/b" flatten alike and two external paths can map
	 * to one private name.
	 */
	private static String convertForInternal(String path) {
		String newPath = path.replace(File.separator, "_");
		Debugger.print("Convert to Internal = " + newPath);
		return newPath;
	}

	/**
	 * Asks the media scanner to index the file so media apps can list it; this uses the context
	 * passed in, not the stored one. The callback only logs the scanned path and the content URI
	 * it received.
	 */
	public static void updateGallery(Context context, String file) {

		MediaScannerConnection.scanFile(context, new String[] { file }, null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				Log.i("ExternalStorage", "Scanned " + path + ":");
				Log.i("ExternalStorage", "-> uri=" + uri);
			}
		});
	}

	/**
	 * Logs each private file name; deleteFull calls it after deleting a private file.
	 */
	public static void listInternalFiles() {
		String[] files = context.fileList();
		for (String s : files) {
			Debugger.print("internal = " + s);
		}
	}

	/**
	 * Opens a private file by its exact name, with no flattening, and returns null when it is
	 * absent.
	 */
	public static FileInputStream getPrivateFile(String name) {
		Debugger.print("Getting private: " + name);
		FileInputStream stream = null;
		try {
			stream = context.openFileInput(name);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * Takes a full path when hasSD is set, but a bare private name otherwise, since openFileInput
	 * does not accept separators. Callers must pass the form that matches the current mode.
	 */
	public static FileInputStream getFile(String fileName) {
		if (hasSD) {
			try {
				return new FileInputStream(fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			try {
				return context.openFileInput(fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Raw private names, including those flattened by convertForInternal.
	 */
	public static String[] getPrivateFiles() {
		return context.fileList();
	}

	public static void privateDelete(String name) {
		context.deleteFile(name);
	}

	/**
	 * Builds the external path only, without checking that the file exists or looking at hasSD.
	 */
	public static String getFilePath(String subFolder, String name) {
		return Environment.getExternalStorageDirectory() + File.separator + subFolder + File.separator + name;
	}

	/**
	 * With hasSD it checks the external file and creates subFolder along the way. Otherwise it
	 * scans the private names for an exact match of the flattened path.
	 */
	public static boolean fileExists(String subFolder, String name) {
		boolean exists = false;
		if (hasSD) {
			File f = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder);
			if (!f.isDirectory())
				f.mkdirs();
			File f2 = new File(f + File.separator + name);
			exists = f2.exists();
		} else {
			File f = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder);
			String[] fileList = context.fileList();
			String fileName = convertForInternal(f + File.separator + name);
			for (String file : fileList) {
				if (file.compareTo(fileName) == 0) {
					return true;
				}
			}
		}
		return exists;
	}

	/**
	 * Exact, case-sensitive match on a private name, stopping at the first hit.
	 */
	public static boolean privateExists(String name) {
		boolean found = false;
		String[] fileList = context.fileList();
		String fileName = name;
		for (String file : fileList) {
			if (file.compareTo(fileName) == 0) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Renames within one external folder and does nothing when name is absent; the result of
	 * renameTo is not checked.
	 */
	public static void rename(String subFolder, String name, String name2) {
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder + File.separator + name);
		if (file.exists()) {
			File file2 = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder + File.separator + name2);
			file.renameTo(file2);
		}
	}

	/**
	 * Unlike getFilePath, ends with a separator, so a name can be appended directly.
	 */
	public static String getDirectoryPath(String subFolder) {
		return Environment.getExternalStorageDirectory() + File.separator + subFolder + File.separator;
	}

	/**
	 * Same copy as duplicate, with a 1024-byte buffer; the -1 that read returns at the end also
	 * fails the > 0 test.
	 */
	public static void copy(String subFolder, String src, String dst) throws IOException {
		FileInputStream in = getFile(subFolder, src);
		FileOutputStream out = getFileOutputStream(subFolder, dst);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Only files are removed: an external subfolder that still holds files survives, since
	 * File.delete fails on it.
	 */
	public static void clearDirectory(String folder) {
		// The internal entries carry flattened prefixes, so new File(f).delete() misses them and
		// they are removed through deleteFile. If getFiles returns null, this loop throws.
		String[] files = FileManager.getFiles(folder, true);
		for (String f : files) {
			File file = new File(f);
			if (!file.delete() && f.indexOf(File.separatorChar) < 0)
				context.deleteFile(f);
		}
	}

	/**
	 * Returns the names of subFolder's subfolders on external storage, newest first, or an empty
	 * list when the folder cannot be listed.
	 */
	public static List<String> getDirectories(String subFolder) {
		File pathDir = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder);
		if (!pathDir.isDirectory())
			pathDir.mkdirs();

		File[] fileList = pathDir.listFiles();
		
		if(fileList != null){
			Arrays.sort(fileList, new Comparator<File>(){
			    @Override
			    public int compare(final File f1, final File f2) {
			        return Long.valueOf( f2.lastModified() ).compareTo(f1.lastModified());
			    }});
			
			String[] fileListS = new String[fileList.length];
			for(int i = 0; i < fileList.length; i++){
				Uri uri = Uri.fromFile(fileList[i]);
				fileListS[i] = uri.getLastPathSegment();
			}
			
			String[] internalFiles = context.fileList();
			List<String> subFiles = new LinkedList<String>();
			for (String s : internalFiles) {
				// Unlike getFiles, this prefix has no trailing separator.
				if (s.startsWith(convertForInternal(pathDir.toString()))) {
					subFiles.add(s);
				}
			}
			String[] subs = new String[subFiles.size()];
			for (int i = 0; i < subFiles.size(); i++) {
				subs[i] = subFiles.get(i);
				// Keeps the text after the last "_", so "_sd_x_Proj_sub_a" gives "a".
				String[] ss = subs[i].split("_");
				subs[i] = ss[ss.length - 1];
			}
					
			String[] files;
			if (fileListS != null && subs != null) {
				files = new String[fileListS.length + subs.length];
				for (int i = 0; i < fileListS.length; i++) {
					files[i] = fileListS[i];
				}
				int j = 0;
				for (int i = fileListS.length; i < fileListS.length + subs.length; i++) {
					files[i] = subs[j];
					j++;
				}
				// Keeps a name only if it is a folder on external storage. Private files are flat
				// and never folders, so a private name passes only when an external folder of that
				// name exists.
				List<String> list = new LinkedList<String>();
				for (String f : files) {
					File file = new File(pathDir + File.separator + f);
					if (file.isDirectory()) {
						list.add(f);
					}
				}
				return list;
			} else if (fileListS != null) {		
				List<String> list = new LinkedList<String>();
				for (String f : fileListS) {
					File file = new File(pathDir + File.separator + f);
					if (file.isDirectory()) {
						list.add(f);
					}
				}
				return list;
				
			} else if (subs != null) {
				List<String> list = new LinkedList<String>();
				for (String f : subs) {
					File file = new File(pathDir + File.separator + f);
					if (file.isDirectory()) {
						list.add(f);
					}
				}
				return list;
			}
			
			return new LinkedList<String>();
		}else{
			return new LinkedList<String>();
		}
	}
	
	/**
	 * Same as getFileInputStream, but folder is a full path rather than one under the storage
	 * root; the private fallback flattens that full path.
	 */
	public static FileInputStream getFileInputStreamFull(String folder, String name) {
		File f = new File(folder);
		if (!f.isDirectory())
			f.mkdirs();

		File f2 = new File(f + File.separator + name);

		FileInputStream stream = null;
		try {
			stream = new FileInputStream(f2);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				stream = context.openFileInput(convertForInternal(f + File.separator + name));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		return stream;
	}

	/**
	 * Same merge as getFiles, for a folder given as a full path rather than one under the storage
	 * root.
	 */
	public static String[] getFilesFull(String folder, boolean fullPath) {
		File pathDir = new File(folder);
		if (!pathDir.isDirectory())
			pathDir.mkdirs();
		
		String[] fileList = pathDir.list();		
		
		String[] internalFiles = context.fileList();
		List<String> subFiles = new LinkedList<String>();
		for (String s : internalFiles) {
			if (s.startsWith(convertForInternal(pathDir + File.separator))) {
				subFiles.add(s);
			}
		}
		String[] subs = new String[subFiles.size()];
		for (int i = 0; i < subFiles.size(); i++) {
			subs[i] = subFiles.get(i);
			subs[i] = subs[i].substring(convertForInternal(pathDir + File.separator).length());
		}
		
		String[] files;
		if (fileList != null && subs != null) {
			files = new String[fileList.length + subs.length];
			for (int i = 0; i < fileList.length; i++) {
				files[i] = (fullPath ? pathDir + File.separator : "") + fileList[i];
			}
			int j = 0;
			for (int i = fileList.length; i < fileList.length + subs.length; i++) {
				files[i] = (fullPath ? convertForInternal(pathDir + File.separator) : "") + subs[j];
				j++;
			}
			return files;
		} else if (fileList != null) {
			return fileList;
		} else if (subs != null) {
			return subs;
		}
		
		return null;
	}

	/**
	 * Deletes the real file first and falls back to the flattened private name only when that
	 * fails, then logs the remaining private files.
	 */
	public static void deleteFull(String folder, String name) {
		File f = new File(folder+File.separator + name);
		boolean found = f.delete();
		if(!found){
			Debugger.print("Deleting = "+convertForInternal(f.toString()));
			context.deleteFile(convertForInternal(f.toString()));
			listInternalFiles();
		}
	}
	
	/**
	 * Copies between two folders; each side follows hasSD on its own, choosing the external path
	 * or the flattened private name.
	 */
	public static void copyTo(String srcFolder, String src, String dstFolder, String dst) throws IOException {
		FileInputStream in = getFile(srcFolder, src);
		FileOutputStream out = getFileOutputStream(dstFolder, dst);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Creates subFolder and dir beneath it on external storage; mkdirs makes each missing level,
	 * so dir may itself hold separators.
	 */
	public static void createDirectory(String subFolder, String dir) {
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder);
		if (!f.isDirectory())
			f.mkdirs();

		File f2 = new File(f + File.separator + dir);
		if (!f2.isDirectory())
			f2.mkdirs();
	}
	
	/**
	 * Moves subFolder/name to dstFolder under the same name by copying and then deleting. Both
	 * external folders are created first, even in the private mode.
	 */
	public static void move(String subFolder, String name, String dstFolder) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + subFolder);
		if (!f.isDirectory())
			f.mkdirs();
		
		File d = new File(Environment.getExternalStorageDirectory() + File.separator + dstFolder);
		if (!d.isDirectory())
			d.mkdirs();
		
		FileInputStream in = getFile(subFolder,name);
		FileOutputStream out = getFileOutputStream(dstFolder,name);
		// The source is deleted only after a full copy and only when both streams opened. An
		// internal source is deleted by its flattened name.
		if(in != null && out != null){
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
	
			File f2 = new File(f+File.separator + name);
			f2.delete();
			if (!hasSD)
				context.deleteFile(convertForInternal(f + File.separator + name));
		}
	}

	/**
	 * getFileStreamPath turns oldName into a File in the private directory, so renameTo can be
	 * used, and newName is placed in the same parent folder.
	 */
	public static void privateRename(String oldName, String newName) {
		Debugger.print("oldName = " + oldName);
		Debugger.print("newName = " + newName);
		File oldFile = context.getFileStreamPath(oldName);
		File newFile = new File(oldFile.getParent(), newName);
		oldFile.renameTo(newFile);
	}

	/**
	 * Overload that copies between folders and does the same as copyTo.
	 */
	public static void copy(String srcFolder, String file, String dstFolder, String newFile) throws IOException {
		FileInputStream in = getFile(srcFolder, file);
		FileOutputStream out = getFileOutputStream(dstFolder, newFile);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
	
	/**
	 * Recursively copies a file or a folder tree between real paths, with no private fallback.
	 * Children are copied oldest first by lastModified (f1 compared to f2), the reverse of
	 * getFiles2.
	 */
	public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
		if (sourceLocation.isDirectory()) {
			// Creates the target folder unless it exists; the IOException stops the whole copy.
			if (!targetLocation.exists() && !targetLocation.mkdirs()) {
				throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
			}
			
			File[] children = sourceLocation.listFiles();
			Arrays.sort(children, new Comparator<File>(){
			    @Override
			    public int compare(final File f1, final File f2) {
			        return Long.valueOf( f1.lastModified() ).compareTo(f2.lastModified());
			    }});
			String[] fileListS = new String[children.length];
			for(int i = 0; i < children.length; i++){
				Uri uri = Uri.fromFile(children[i]);
				fileListS[i] = uri.getLastPathSegment();
			}		
			
			for (int i = 0; i < fileListS.length; i++) {
				// Source and target are walked side by side by name, so source/a/b is copied to
				// target/a/b.
				copyDirectory(new File(sourceLocation, fileListS[i]), new File(targetLocation, fileListS[i]));
			}
		} else {

			// make sure the target's parent directory exists
			File directory = targetLocation.getParentFile();
			if (directory != null && !directory.exists() && !directory.mkdirs()) {
				throw new IOException("Cannot create dir " + directory.getAbsolutePath());
			}

			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from the instream to the outstream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}
	
	/**
	 * Moves a tree by copying each file and then deleting it. Once its children are gone, the
	 * final delete removes the emptied source folder.
	 */
	public static void moveDirectory(File sourceLocation, File targetLocation, Handler handler) throws IOException {		
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists() && !targetLocation.mkdirs()) {
				throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				moveDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]), handler);
			}
		} else {
			// For each file, not folder, a Message with arg1 = 1 and the source path in obj goes
			// to handler before the copy. A receiver can therefore count progress against
			// getNumberOfFiles; handler must not be null.
			Message msg = new Message();
			msg.obj = sourceLocation.toString();
			msg.arg1 = 1;
			handler.sendMessage(msg);

			// make sure the target's parent directory exists
			File directory = targetLocation.getParentFile();
			if (directory != null && !directory.exists() && !directory.mkdirs()) {
				throw new IOException("Cannot create dir " + directory.getAbsolutePath());
			}

			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from the instream to the outstream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
		// Runs for files and folders alike; a folder is removed only if each child was, since
		// File.delete fails on a non-empty folder.
		sourceLocation.delete();
	}
	
	/**
	 * Counts files, not folders: a file counts 1 and a folder the sum of its children, so an empty
	 * folder counts 0. This equals the number of messages moveDirectory sends for the same tree.
	 */
	public static int getNumberOfFiles(File sourceLocation) throws IOException{
		int files = 0;
		if (sourceLocation.isDirectory()) {
			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				files += getNumberOfFiles(new File(sourceLocation, children[i]));
			}
			return files;
		} else {
			return 1;
		}		
	}
	
	/**
	 * The getters below return paths relative to the external storage root, for use as subFolder
	 * arguments to the methods above.
	 */
	public static String getCachePath(){
		return STUDIO_ROOT + File.separator + CACHE;
	}
	
	public static String getExtraPath(){
		return STUDIO_ROOT + File.separator + EXTRA;
	}
		
	/**
	 * Depends on the root given to init; root "Painter" yields <STUDIO_ROOT>/Painter/Export.
	 */
	public static String getExportPath() {
		return FileManager.STUDIO_ROOT + File.separator + root + File.separator + FileManager.EXPORT;
	}

	public static String getProjectsPath() {
		return FileManager.STUDIO_ROOT + File.separator + root + File.separator + FileManager.PROJECTS;
	}
	
	public static String getSVGPath(){
		return FileManager.STUDIO_ROOT + File.separator + root + File.separator + FileManager.SVG;
	}

	public static String getClipboardPath(){
		return FileManager.STUDIO_ROOT + File.separator + CLIPBOARD;
	}
	
	public static String getShapesPath(){
		return FileManager.STUDIO_ROOT + File.separator + SHAPES;
	}
	
	public static String getStampsPath(){
		return FileManager.STUDIO_ROOT + File.separator + STAMPS;
	}
	
	/**
	 * Fixed paths under a separate top folder that uses neither STUDIO_ROOT nor root.
	 */
	public static String getOldPainterProjectsPath(){
		return "Infinite Design" + File.separator + PROJECTS + File.separator + "New Painter Projects";
	}
	
	public static String getOldDesignProjectsPath(){
		return "Infinite Design" + File.separator + PROJECTS + File.separator + "Design Projects";
	}

}
