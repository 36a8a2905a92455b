/*
 * Offers the user a dialog for picking an image from the gallery, the camera or a web search, then
 * loads the returned image as a new image layer, as the head of a new brush, or as a reference
 * image. showOptions builds MenuOption entries, sorts them by priority and shows them in a dialog.
 * Each option stores a target path under "FILE_PATH" in the static prefs and starts an activity
 * for result with a request code. handleReturn takes that request code back and dispatches on it.
 * It resolves the image path from the returned Uri or from the stored path, then hands it to
 * ImageManager, FrameManager or the brush dialog. init must be called before any other method,
 * because every path goes through prefs.
 */
package com.drabelio.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalvetec.painterfull.GoogleImageSearch;
import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;

import custom.utils.Debugger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageRetriever {
	/**
	 * Stays null until init is called; the "FILE_PATH" key carries the chosen target path from the
	 * moment an activity is launched until handleReturn runs.
	 */
	private static SharedPreferences prefs;
	
	/**
	 * Request codes passed to startActivityForResult; handleReturn branches on them, with the
	 * IMAGE codes loading a new layer and RETURNING_FOR_NEW_BRUSH building a brush head.
	 */
	public static final int RETURNING_IMAGE_FOR_BACKGROUND = 9, RETURNING_IMAGE_FROM_GALLERY = 10, RETURNING_IMAGE_FROM_CAMERA = 11, RETURNING_IMAGE_FROM_WEB_SEARCH = 12, RETURNING_FROM_NOTE = 13, RETURNING_FOR_NEW_BRUSH = 14;
	/**
	 * The REF codes route the returned image into FrameManager.images as a ReferenceImage instead
	 * of a new layer.
	 */
	public static final int RETURNING_REF_FROM_GALLERY = 15, RETURNING_REF_FROM_CAMERA = 16, RETURNING_REF_FROM_WEB_SEARCH = 17;

	public static void init(SharedPreferences prefs2) {
		prefs = prefs2;
	}

	
	
	/**
	 * loadReference only decides which request codes the options use, REF or IMAGE; each source is
	 * added as two near-identical anonymous options that differ only in that code.
	 */
	public static void showOptions(final Activity activity, final boolean loadReference) {
		final List<MenuOption> options = new LinkedList<MenuOption>();
		if (loadReference) {
			options.add(new MenuOption(Strings.get(R.string.gallery), 1) {
				public void onClicked() {
					// The path is committed to prefs before the activity starts so handleReturn
					// can fall back to it when the result carries no data Uri.
					String extra = FileManager.getExtraPath();
					prefs
					.edit()
					.putString("FILE_PATH",
							extra).commit();
					Intent intent = new Intent();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(extra)));
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					activity.startActivityForResult(intent,
							RETURNING_REF_FROM_GALLERY);
				}
			});
		} else {
			// Same as the reference variant above, but returns with RETURNING_IMAGE_FROM_GALLERY
			// so the picked image becomes a new layer.
			options.add(new MenuOption(Strings.get(R.string.gallery), 1) {
				public void onClicked() {
					String extra = FileManager.getExtraPath();
					prefs.edit().putString("FILE_PATH", extra)
							.commit();
					Intent intent = new Intent();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(extra)));
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					activity.startActivityForResult(intent,
							RETURNING_IMAGE_FROM_GALLERY);
				}
			});
		}
		
		// Camera entries are added only when Main.amazon is false; otherwise the dialog shows just
		// the gallery and web search choices.
		if (!Main.amazon) {
			if (loadReference) {
				options.add(new MenuOption(Strings.get(R.string.camera), 2) {
					public void onClicked() {
						String extra = FileManager.getExtraPath();
						prefs
						.edit()
						.putString("FILE_PATH",
								extra).commit();
						// The capture app writes to the EXTRA_OUTPUT file, so the camera branches
						// of handleReturn read only the stored path and ignore the result Intent.
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(extra)));
						activity.startActivityForResult(intent,
								RETURNING_REF_FROM_CAMERA);
					}
				});
			} else {
				options.add(new MenuOption(Strings.get(R.string.camera), 2) {
					public void onClicked() {
						String extra = FileManager.getExtraPath();
						prefs
						.edit()
						.putString("FILE_PATH",
								extra).commit();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(extra)));
						activity.startActivityForResult(intent,
								RETURNING_IMAGE_FROM_CAMERA);
					}
				});
			}
		}
		
		if (loadReference) {
			// Tries one external component, then a second package name, and if neither is
			// installed falls back to the in-app search through launchGoogleSearch.
			options.add(new MenuOption(Strings.get(R.string.web_search), 3) {
				public void onClicked() {
					// Default target path; it is replaced below once an external component is
					// found and told where to save.
					prefs.edit().putString("FILE_PATH",
							FileManager.getExtraPath()).commit();
					PackageManager packageManager = activity.getPackageManager();
					ActivityInfo activityInfo = null;
					ComponentName cn = new ComponentName(
							"com.dalvetec.inspirestream",
							"com.dalvetec.inspirestream.Main");
					try {
						// getActivityInfo throws NameNotFoundException when the component is not
						// installed; if the first one is found, the catch is skipped and the
						// launch after it runs.
						activityInfo = packageManager.getActivityInfo(cn, 0);
					} catch (NameNotFoundException e) {
						cn = new ComponentName(
								"com.dalvetec.inspirestreamfree",
								"com.dalvetec.inspirestreamfree.Main");
						try {
							activityInfo = packageManager.getActivityInfo(cn, 0);
						} catch (NameNotFoundException e2) {
							// After this fallback activityInfo stays null, so the launch block
							// just below is skipped and only the in-app search starts.
							launchGoogleSearch(activity, loadReference);
						}

						// Reached when the second package name resolved; the return at the end
						// keeps the launch after the catch from running a second time.
						Intent intent = new Intent(Intent.ACTION_MAIN, null);
						if (activityInfo != null) {
							intent.putExtra("icon", ((BitmapDrawable) Main.res.getDrawable(R.drawable.icon)).getBitmap());
							String directory = FileManager.getExtraDirectory();
							intent.putExtra("file_dir", directory);
							String filename = FileManager.getDateTimeString();
							intent.putExtra("search_request", "");
							intent.putExtra("file_name", filename);
							intent.putExtra("file_type", Bitmap.CompressFormat.JPEG.name());
							// The external app is given a directory and a file name, and FILE_PATH
							// is set to their join with the separator, so handleReturn reads back
							// the file that app saves.
							prefs.edit().putString("FILE_PATH",
									directory + File.separator + filename)
									.commit();
							intent.putExtra(Intent.EXTRA_TEXT, "search");
							intent.setComponent(cn);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							activity.startActivityForResult(intent,
									RETURNING_REF_FROM_WEB_SEARCH);
							return;
						}
					}

					Intent intent = new Intent(Intent.ACTION_MAIN, null);
					if (activityInfo != null) {
						intent.putExtra(
								"icon",
								((BitmapDrawable) Main.res
										.getDrawable(R.drawable.icon))
										.getBitmap());
						String directory = FileManager.getExtraDirectory();
						intent.putExtra("file_dir", directory);
						String filename = FileManager.getDateTimeString();
						intent.putExtra("search_request", "");
						intent.putExtra("file_name", filename);
						intent.putExtra("file_type",
								CompressFormat.JPEG.name());
						prefs
								.edit()
								.putString(
										"FILE_PATH",
										directory + File.separator
												+ filename).commit();
						intent.putExtra(Intent.EXTRA_TEXT, "search");
						intent.setComponent(cn);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivityForResult(intent,
								RETURNING_REF_FROM_WEB_SEARCH);
					}
				}
			});
		} else {
			// Same lookup and fallback as the reference variant, but every launch here uses
			// RETURNING_IMAGE_FROM_WEB_SEARCH.
			options.add(new MenuOption(Strings.get(R.string.web_search), 3) {
				public void onClicked() {
					prefs.edit().putString("FILE_PATH",
							FileManager.getExtraPath()).commit();
					PackageManager packageManager = activity.getPackageManager();
					ActivityInfo activityInfo = null;
					ComponentName cn = new ComponentName(
							"com.dalvetec.inspirestream",
							"com.dalvetec.inspirestream.Main");
					try {
						activityInfo = packageManager.getActivityInfo(cn, 0);
					} catch (NameNotFoundException e) {
						cn = new ComponentName(
								"com.dalvetec.inspirestreamfree",
								"com.dalvetec.inspirestreamfree.Main");
						try {
							activityInfo = packageManager.getActivityInfo(cn, 0);
						} catch (NameNotFoundException e2) {
							launchGoogleSearch(activity, loadReference);
						}

						Intent intent = new Intent(Intent.ACTION_MAIN, null);
						if (activityInfo != null) {
							intent.putExtra("icon", ((BitmapDrawable) Main.res.getDrawable(R.drawable.icon)).getBitmap());
							String directory = FileManager.getExtraDirectory();
							intent.putExtra("file_dir", directory);
							String filename = FileManager.getDateTimeString();
							intent.putExtra("search_request", "");
							intent.putExtra("file_name", filename);
							intent.putExtra("file_type", Bitmap.CompressFormat.JPEG.name());
							prefs.edit().putString("FILE_PATH",
									directory + File.separator + filename)
									.commit();
							intent.putExtra(Intent.EXTRA_TEXT, "search");
							intent.setComponent(cn);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							activity.startActivityForResult(intent,
									RETURNING_IMAGE_FROM_WEB_SEARCH);
							return;
						}
					}

					Intent intent = new Intent(Intent.ACTION_MAIN, null);
					if (activityInfo != null) {
						intent.putExtra(
								"icon",
								((BitmapDrawable) Main.res
										.getDrawable(R.drawable.icon))
										.getBitmap());
						String directory = FileManager.getExtraDirectory();
						intent.putExtra("file_dir", directory);
						String filename = FileManager.getDateTimeString();
						intent.putExtra("search_request", "");
						intent.putExtra("file_name", filename);
						intent.putExtra("file_type",
								CompressFormat.JPEG.name());
						prefs
								.edit()
								.putString(
										"FILE_PATH",
										directory + File.separator
												+ filename).commit();
						intent.putExtra(Intent.EXTRA_TEXT, "search");
						intent.setComponent(cn);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivityForResult(intent,
								RETURNING_IMAGE_FROM_WEB_SEARCH);
					}
				}
			});
		}
		
		// Sorts by ascending priority, so the dialog lists gallery (1), camera (2), web search (3)
		// whatever order they were added in.
		Collections.sort(options);
		
		// The labels array follows the sorted list index for index, so the clicked position maps
		// straight to options.get(item).
		CharSequence[] items = new CharSequence[options.size()];
		for (int i=0; i<items.length; i++) {
			items[i] = options.get(i).name;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(Strings.get(R.string.options));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        options.get(item).onClicked();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Resets FILE_PATH to a fresh extra path and starts the in-app search activity, choosing the
	 * REF or IMAGE code from loadReference.
	 */
	public static void launchGoogleSearch(Activity activity, boolean loadReference) {
		prefs.edit().putString("FILE_PATH",
				FileManager.getExtraPath()).commit();
		Intent intent = new Intent(activity, GoogleImageSearch.class);
		activity.startActivityForResult(intent, loadReference ? RETURNING_REF_FROM_WEB_SEARCH : RETURNING_IMAGE_FROM_WEB_SEARCH);
	}
	
	/**
	 * Dispatches on requestCode only; the result code is not checked, and request codes with no
	 * branch here are ignored.
	 */
	public static void handleReturn(Activity activity, Intent data, int requestCode) {
		if (requestCode == RETURNING_IMAGE_FROM_GALLERY) {
			// get image and load
			String path = prefs.getString(
					"FILE_PATH", null);
			File file = new File(path);
			Uri uri = data.getData();
			if (uri != null
					&& uri.toString().length() != 0) {
				String selectedImagePath = getPath(
						activity, uri);
				if (selectedImagePath == null)
					return;
				file = new File(selectedImagePath);
			} else {
				uri = Uri.fromFile(file);
			}
			// The resolver and the path are set together before loadBitmap, which builds its
			// SceneObject from ImageManager.imageUri.
			ImageManager.contentResolver = activity
					.getContentResolver();
			ImageManager.imageUri = file.getPath();

			loadBitmap();
		} else if (requestCode == RETURNING_IMAGE_FROM_CAMERA) {
			// get image and load
			String path = prefs.getString(
					"FILE_PATH", null);
			// A null stored path means no option stored one, so nothing is loaded.
			if (path != null) {
				ImageManager.contentResolver = activity
						.getContentResolver();
				ImageManager.imageUri = path;
				Debugger.print(ImageManager.imageUri);
				loadBitmap();
			}
		} else if (requestCode == RETURNING_IMAGE_FROM_WEB_SEARCH) {
			// get image and load
			String path = prefs.getString(
					"FILE_PATH", null);
			if (path != null) {
				ImageManager.contentResolver = activity
						.getContentResolver();
				ImageManager.imageUri = path;
				Debugger.print(ImageManager.imageUri);
				loadBitmap();
			}
		} else if (requestCode == RETURNING_FOR_NEW_BRUSH) {
			// Resolves the file exactly as the gallery branch does before decoding it as a brush
			// source.
			String path = prefs.getString(
					"FILE_PATH", null);
			File file = new File(path);
			Uri uri = data.getData();

			if (uri != null
					&& uri.toString().length() != 0) {
				// get file
				String selectedImagePath = getPath(
						activity, uri);

				if (selectedImagePath == null)
					return;
				file = new File(selectedImagePath);
			} else {
				uri = Uri.fromFile(file);
			}
			
			String file_path = file.getPath();
			
			try {
				Uri uri2 = Uri.fromFile(new File(file_path));
				// Two-pass decode: the first pass reads only the size, the second decodes at a
				// power-of-two sample. With Camera.w 800 and Camera.h 480 the threshold is 240; a
				// 1000x3000 image has smallest side 1000, and sample goes 2 (500), 4 (250), 8
				// (125), where the loop stops.
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file_path, o);
				o.inJustDecodeBounds = false;
				int smallest = Math.min(o.outWidth, o.outHeight);
				int sample = 1;
				int threshold = Math.min(Camera.w/2, Camera.h/2);
				if (smallest > threshold) {
					sample = 2;
					while (smallest / sample > threshold) {
						sample *= 2;
					}
				}

				o.inSampleSize = sample;
				// The stream is opened through ImageManager.contentResolver, so that resolver must
				// already have been set by an earlier load.
				MainView.temp = BitmapFactory.decodeStream(
						ImageManager.contentResolver
								.openInputStream(uri2), null, o);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			
			// Draws a 100x100 head by scaling the longer side to 100 px. The translate shifts
			// along the shorter side by half the difference of the scaled side lengths, in the
			// scaled canvas coordinates; a 400x200 image gives scale 0.25 and a y offset of 50 -
			// 25 = 25.
			Bitmap head = Bitmap.createBitmap(100, 100, Config.ARGB_8888);
			Canvas canvas = new Canvas(head);
			canvas.save();
			if (MainView.temp.getWidth() > MainView.temp.getHeight()) {
				float scale = 100f / MainView.temp.getWidth();
				canvas.scale(scale, scale);
				canvas.translate(0, (float) (MainView.temp.getWidth() * scale / 2f) - (MainView.temp.getHeight() * scale / 2f));
			} else {
				float scale = 100f / MainView.temp.getHeight();
				canvas.scale(scale, scale);
				canvas.translate((float) (MainView.temp.getHeight() * scale / 2f) - (MainView.temp.getWidth() * scale / 2f), 0);
			}
			canvas.drawBitmap(MainView.temp, 0, 0, null);
			canvas.restore();
			
			// The head is stored before the brush creation dialog opens.
			ImageManager.setHead(head);
			BrushCreatorDialog.show(activity);
			
		} else if (requestCode == RETURNING_REF_FROM_GALLERY) {
			String path = prefs.getString(
					"FILE_PATH", null);
			File file = new File(path);
			Uri uri = data.getData();

			if (uri != null
					&& uri.toString().length() != 0) {
				// get file
				String selectedImagePath = getPath(
						activity, uri);

				if (selectedImagePath == null)
					return;
				file = new File(selectedImagePath);
			} else {
				uri = Uri.fromFile(file);
			}
			
			// Unlike the gallery load, the reference path goes into FrameManager.images and
			// Main.handler receives message 91 instead of a new layer being built.
			ImageManager.contentResolver = activity.getContentResolver();
			ImageManager.imageUri = file.getPath();
			FrameManager.images.add(new ReferenceImage(ImageManager.imageUri));
			Main.handler.sendEmptyMessage(91);
		} else if (requestCode == RETURNING_REF_FROM_CAMERA) {
			// get image and load
			String path = prefs.getString(
					"FILE_PATH", null);
			// Camera and web search references use the stored path, since those activities saved
			// the file there.
			if (path != null) {
				ImageManager.imageUri = path;
				FrameManager.images.add(new ReferenceImage(ImageManager.imageUri));
				Main.handler.sendEmptyMessage(91);
			}
		} else if (requestCode == RETURNING_REF_FROM_WEB_SEARCH) {
			// get image and load
			String path = prefs.getString("FILE_PATH", null);
			
			if (path != null) {
				ImageManager.imageUri = path;
				FrameManager.images.add(new ReferenceImage(ImageManager.imageUri));
				Main.handler.sendEmptyMessage(91);
			}
		}
	}
	
	/**
	 * Looks up the MediaStore DATA column for the Uri. A cursor with no rows gives null, which
	 * callers treat as a reason to abort. A null cursor falls back to the Uri's own path
	 * component.
	 */
	public static String getPath(Activity activity, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor's lifecycle to the activity, which is why it is not closed
		// here.
		Cursor cursor = activity.managedQuery(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (!cursor.moveToFirst())
				return null;
			return cursor.getString(column_index);
		} else
			return uri.getPath();
	}
	
	/**
	 * Ends editing of the current scene object and makes a new editing SceneObject for
	 * ImageManager.imageUri. It saves the frame state and inserts an ImageFrame layer just above
	 * the selected layer. It then records an undo action, reloads, redraws and posts handler
	 * messages 80, 20 and 93.
	 */
	private static void loadBitmap() {
		if (MainView.sceneObject != null) {
			MainView.sceneObject.editing = false;
			MainView.sceneObject = null;
		}
		
		SceneObject s = new SceneObject(ImageManager.imageUri);
		s.editing = true;
		MainView.sceneObject = s;
		
		FrameManager.save(false);
		ActionManager.destroy();
		// Captured before the increment so undo and redo share one index. With selected 2, the new
		// layer goes in at 3 and selected becomes 3; undo removes index 3 and restores 2.
		final int selected = FrameManager.getSelected().selected;
		FrameManager.getNextFrame();
		FrameManager.getSelected().layers.add(selected
				+ 1, new ImageFrame(
				FrameManager.frame,MainView.sceneObject));
		FrameManager.getSelected().selected++;
		// ActionManager.destroy() runs before this action is added, so the insert is recorded
		// after that call.
		ActionManager.add(new ActionManager.Action(0) {
				public void undo() {
					FrameManager.getSelected().selected = selected;
					FrameManager.getSelected().layers
					.remove(selected + 1);
				}

				public void redo() {
					FrameManager.getNextFrame();
					FrameManager.getSelected().layers
					.add(selected + 1, new ImageFrame(
							FrameManager.frame));
					FrameManager.getSelected().selected = selected + 1;
				}
			});
		FrameManager.load();
		MainView.redraw();
		s.paint.setColor(Color.WHITE);
		Main.handler.sendEmptyMessage(80);
		Main.handler.sendEmptyMessage(20);
		Main.handler.sendEmptyMessage(93);
	}
}
