/*
 * Lets the user pick an image from the gallery, the camera or a web search, and brings the result
 * into the drawing either as a new layer or as a reference image. showOptions launches the chosen
 * source with startActivityForResult after storing a target path under FILE_PATH in the static
 * prefs; handleReturn, called with the same request code, reads that path or the returned URI
 * back. Image results go through loadBitmap, which inserts an undoable layer; reference results
 * are appended to Sketchbook.images. init must be called first to supply prefs.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.Layer;
import com.dalvetec.infinitestudio.sketchbook.ReferenceImage;
import com.dalvetec.infinitestudio.sketchbook.SceneObject;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painterfull.PainterMain;
import com.dalvetec.painterfull.R;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageRetriever {
	
	/**
	 * Request codes passed to startActivityForResult here and matched in handleReturn; codes 9 and
	 * 14 reach branches that do nothing.
	 */
	public static final int RETURNING_IMAGE_FOR_BACKGROUND = 9; 
	public static final int RETURNING_IMAGE_FROM_GALLERY = 10;
	public static final int RETURNING_IMAGE_FROM_CAMERA = 11;
	public static final int RETURNING_IMAGE_FROM_WEB_SEARCH = 12;
	public static final int RETURNING_FROM_NOTE = 13;
	public static final int RETURNING_FOR_NEW_BRUSH = 14;
	public static final int RETURNING_REF_FROM_GALLERY = 15;
	public static final int RETURNING_REF_FROM_CAMERA = 16;
	public static final int RETURNING_REF_FROM_WEB_SEARCH = 17;
	
	/**
	 * Set by init; the launchers and the non-empty branches of handleReturn read it, so init must
	 * run before showOptions or handleReturn.
	 */
	private static SharedPreferences prefs;
	
	public static void init(SharedPreferences p){
		prefs = p;
	}
	
	/**
	 * Builds the option list for either reference loading or image import, then shows it as a list
	 * dialog whose item index maps straight back to the sorted list. The camera option is left out
	 * when PainterMain.amazon is set, so the list has two or three entries.
	 */
	public static void showOptions(final Activity activity, boolean loadReference){
		
		final List<MenuOption> options = new LinkedList<MenuOption>();
		if(loadReference){
			options.add(new MenuOption(Strings.get(R.string.gallery), 1){
				@Override
				public void onClicked() {
					// The target path is committed to prefs before the picker starts so that it is
					// still there when handleReturn reads it back after the result arrives.
					String path = FileManager.getNewExtraPath();
					prefs.edit().putString("FILE_PATH", path).commit();
					Intent intent = new Intent();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					activity.startActivityForResult(intent, RETURNING_REF_FROM_GALLERY);
				}
			});
		}else{
			options.add(new MenuOption(Strings.get(R.string.gallery), 1){
				@Override
				public void onClicked() {
					String path = FileManager.getNewExtraPath();
					prefs.edit().putString("FILE_PATH", path).commit();
					Intent intent = new Intent();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					activity.startActivityForResult(intent, RETURNING_IMAGE_FROM_GALLERY);
				}
			});
		}
		
		if(!PainterMain.amazon){
			if(loadReference){
				options.add(new MenuOption(Strings.get(R.string.camera), 2){
					@Override
					public void onClicked() {
						String path = FileManager.getNewExtraPath();
						prefs.edit().putString("FILE_PATH", path).commit();
						// The camera writes to the file named in EXTRA_OUTPUT, which is why
						// handleReturn for the camera codes uses the stored path instead of the
						// result intent.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
						activity.startActivityForResult(intent, RETURNING_REF_FROM_CAMERA);
					}
				});
			}else{
				options.add(new MenuOption(Strings.get(R.string.camera), 2){
					@Override
					public void onClicked() {
						String path = FileManager.getNewExtraPath();
						prefs.edit().putString("FILE_PATH", path).commit();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
						activity.startActivityForResult(intent, RETURNING_IMAGE_FROM_CAMERA);
					}
				});
			}
		}
		
		if(loadReference){
			options.add(new MenuOption(Strings.get(R.string.web_search), 3){
				@Override
				public void onClicked() {
					prefs.edit().putString("FILE_PATH", FileManager.getNewExtraPath()).commit();
					
					// Looks up an external search activity in one package, then in a second; if
					// neither exists it falls back to launchGoogleSearch, info stays null and the
					// intent below is never sent.
					PackageManager pm = activity.getPackageManager();
					
					ComponentName componentName = new ComponentName("com.dalvetec.inspirestream", "com.dalvetec.inspirestream.Main");
					ActivityInfo info = null;
					
					try {
						info = pm.getActivityInfo(componentName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						componentName = new ComponentName("com.dalvetec.inspirestreamfree", "com.dalvetec.inspirestreamfree.Main");
						
						try{
							info = pm.getActivityInfo(componentName, 0);
						}catch (PackageManager.NameNotFoundException ee) {
							launchGoogleSearch(activity, true);
						}
					}
					
					Intent intent = new Intent(Intent.ACTION_MAIN, null);
					// Only reached with a found component: the extras give the app icon, the
					// target directory, a date-time file name and JPEG as format, and FILE_PATH is
					// overwritten with directory plus that name so handleReturn reads the same
					// location.
					if(info != null){
						Bitmap bitmap = ((BitmapDrawable) PainterMain.res.getDrawable(R.drawable.icon)).getBitmap();
						intent.putExtra("icon", bitmap);
						
						String location = FileManager.getExtraDirectory();
						intent.putExtra("file_dir", location);
						
						String csv = FileManager.getDateTimeString();
						String title = "";
						intent.putExtra("search_request", title);
						intent.putExtra("file_name", csv);
						intent.putExtra("file_type", Bitmap.CompressFormat.JPEG.name());
						prefs.edit().putString("FILE_PATH", location + File.separator + csv).commit();
						
						intent.putExtra(Intent.EXTRA_TEXT, "search");
						intent.setComponent(componentName);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivityForResult(intent, RETURNING_REF_FROM_WEB_SEARCH);
					}
				}
			});
		}else{
			// Same flow as the reference branch above, differing only in the request code.
			options.add(new MenuOption(Strings.get(R.string.web_search), 3){
				@Override
				public void onClicked() {
					prefs.edit().putString("FILE_PATH", FileManager.getNewExtraPath()).commit();
					
					PackageManager pm = activity.getPackageManager();
					
					ComponentName componentName = new ComponentName("com.dalvetec.inspirestream", "com.dalvetec.inspirestream.Main");
					ActivityInfo info = null;
					
					try {
						info = pm.getActivityInfo(componentName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						componentName = new ComponentName("com.dalvetec.inspirestreamfree", "com.dalvetec.inspirestreamfree.Main");
						
						try{
							info = pm.getActivityInfo(componentName, 0);
						}catch (PackageManager.NameNotFoundException ee) {
							launchGoogleSearch(activity, false);
						}
					}
					
					Intent intent = new Intent(Intent.ACTION_MAIN, null);
					if(info != null){
						Bitmap bitmap = ((BitmapDrawable) PainterMain.res.getDrawable(R.drawable.icon)).getBitmap();
						intent.putExtra("icon", bitmap);
						
						String location = FileManager.getExtraDirectory();
						intent.putExtra("file_dir", location);
						
						String csv = FileManager.getDateTimeString();
						String title = "";
						intent.putExtra("search_request", title);
						intent.putExtra("file_name", csv);
						intent.putExtra("file_type", Bitmap.CompressFormat.JPEG.name());
						prefs.edit().putString("FILE_PATH", location + File.separator + csv).commit();
						
						intent.putExtra(Intent.EXTRA_TEXT, "search");
						intent.setComponent(componentName);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivityForResult(intent, RETURNING_IMAGE_FROM_WEB_SEARCH);
					}
				}
			});
		}
		
		// The list is sorted by MenuOption's own ordering, so the display order need not match the
		// order the options were added.
		Collections.sort(options);
		
		CharSequence[] items = new CharSequence[options.size()];
		
		for(int i = 0, len = items.length; i < len; i++) items[i] = options.get(i).name;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(Strings.get(R.string.options));	
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The clicked index is valid for options because items was filled from the sorted
				// list in the same order.
				options.get(item).onClicked();
			}
		});
		
		AlertDialog alert = builder.create();
		
		alert.show();
	}
	
	/**
	 * Starts the in-app PainterImageSearch activity with a fresh FILE_PATH; loadReference only
	 * selects which request code comes back.
	 */
	public static void launchGoogleSearch(Activity activity, boolean loadReference){
		prefs.edit().putString("FILE_PATH", FileManager.getNewExtraPath()).commit();
		Intent intent = new Intent(activity, PainterImageSearch.class);
		activity.startActivityForResult(intent, loadReference ? RETURNING_REF_FROM_WEB_SEARCH : RETURNING_IMAGE_FROM_WEB_SEARCH);
	}
	
	/**
	 * Routes a finished request by code: image codes turn the file into a new layer via
	 * loadBitmap, reference codes append a ReferenceImage to Sketchbook.images and send message
	 * 291 to PainterMain.handler. The gallery branches call data.getData(), so data must be
	 * non-null for them; the other branches use only the stored FILE_PATH.
	 */
	public static void handleReturn(Activity activity, Intent data, int callingCode){
		if (callingCode == RETURNING_IMAGE_FROM_GALLERY) {
			String path = prefs.getString("FILE_PATH", null);
			File temp = new File(path);
			File file = null;
			
            Uri targetUri = data.getData();
            // A returned URI wins over the stored path; the stored file is used only when the
            // result carries no URI, and an unresolvable URI leaves file null so nothing is
            // loaded.
            if (targetUri != null && targetUri.toString().length() != 0) {
                // let's get the file path in case we're dealing with some
                // crazy file manager
                String selectedImagePath = getPath(activity, targetUri);

                if (selectedImagePath != null && selectedImagePath.toString().length() != 0)
                    file = new File(selectedImagePath);
            } else {
                targetUri = Uri.fromFile(temp);
                file = temp;
            }
            if (file != null) {
            	PainterImageManager.imageUri = file.getPath();
                loadBitmap();
			}
		} else if(callingCode == RETURNING_IMAGE_FROM_CAMERA){
			// A null stored path means no request recorded one, and the result is ignored.
			String path = prefs.getString("FILE_PATH", null);
			if(path != null){
				PainterImageManager.imageUri = path;
				Debugger.print(PainterImageManager.imageUri);
				loadBitmap();
			}
		} else if(callingCode == RETURNING_IMAGE_FROM_WEB_SEARCH){
			String path = prefs.getString("FILE_PATH", null);
			if(path != null){
				PainterImageManager.imageUri = path;
				Debugger.print(PainterImageManager.imageUri);
				loadBitmap();
			}
		} else if(callingCode == RETURNING_IMAGE_FOR_BACKGROUND){
			
		} else if(callingCode == RETURNING_FOR_NEW_BRUSH){
			
		} else if(callingCode == RETURNING_REF_FROM_GALLERY){
			String path = prefs.getString("FILE_PATH", null);
			File temp = new File(path);
			File file = null;
			
            Uri targetUri = data.getData();
            if (targetUri != null && targetUri.toString().length() != 0) {
                // let's get the file path in case we're dealing with some
                // crazy file manager
                String selectedImagePath = getPath(activity, targetUri);
                // As in the image branch, an unresolved path leaves file null and nothing is added.
                if (selectedImagePath != null && selectedImagePath.length() != 0)
                    file = new File(selectedImagePath);
            } else {
                targetUri = Uri.fromFile(temp);
                file = temp;
            }
            if (file != null) {
            PainterImageManager.imageUri = file.getPath();
            
            Sketchbook.images.add(new ReferenceImage(PainterImageManager.imageUri));
			PainterMain.handler.sendEmptyMessage(291);
            }
            
		} else if(callingCode == RETURNING_REF_FROM_CAMERA){
			String path = prefs.getString("FILE_PATH", null);
			if(path != null){
				PainterImageManager.imageUri = path;
				Sketchbook.images.add(new ReferenceImage(PainterImageManager.imageUri));
				PainterMain.handler.sendEmptyMessage(291);
			}
		} else if(callingCode == RETURNING_REF_FROM_WEB_SEARCH){
			String path = prefs.getString("FILE_PATH", null);
			if(path != null){
				PainterImageManager.imageUri = path;
				Sketchbook.images.add(new ReferenceImage(PainterImageManager.imageUri));
				PainterMain.handler.sendEmptyMessage(291);
			}
		}
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column; if the query gives
	 * no cursor the URI's own path is returned instead.
	 */
	public static String getPath(Activity activity, Uri uri) {
        String[] projection = {
                MediaStore.Images.Media.DATA
        };
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        String path;
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no such
            // column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty cursor gives no path.
            if (cursor.moveToFirst())
                path = cursor.getString(column_index);
            else
                path = null;
        } else
            path = uri.getPath();
        return path;
	}
	
	/**
	 * Turns PainterImageManager.imageUri into an editable SceneObject on a new layer just above
	 * the selected one, and records an undoable action for it. Any previous scene object stops
	 * editing first so only one is active.
	 */
	public static void loadBitmap() {
		//Clear any previous SceneObjects
		if (PainterMainView.sceneObject != null) {
			PainterMainView.sceneObject.editing = false;
			PainterMainView.sceneObject = null;
		}
		final SceneObject obj = new SceneObject(PainterImageManager.imageUri);
		obj.editing = true;
		PainterMainView.sceneObject = obj;

		// The sketchbook is saved and ActionManager.destroy is called before the new layer is
		// inserted and its action is registered.
		Sketchbook.save(false);
		ActionManager.destroy();

		// selected is captured once and reused by undo and redo, which assume the new layer stays
		// at selected + 1. Example: with selected 2 the layer goes to index 3 and selection
		// becomes 3; undo resets selection to 2 and removes index 3.
		final int selected = Sketchbook.getSelected().selected;

		Sketchbook.getNextFrame();
		Sketchbook.getSelected().layers.add(selected + 1, new Layer(Sketchbook.frame, PainterMainView.sceneObject));
		Sketchbook.getSelected().selected++;

		ActionManager.add(new ActionManager.Action(0) {

			@Override
			public void redo() {
				Sketchbook.getNextFrame();
				// Redo rebuilds the layer with the loaded scene object.
				Sketchbook.getSelected().layers.add(selected + 1, new Layer(Sketchbook.frame, obj));
				Sketchbook.getSelected().selected = selected + 1;
			}

			@Override
			public void undo() {
				Sketchbook.getSelected().selected = selected;
				Sketchbook.getSelected().layers.remove(selected + 1);
			}
		});

		// The handler messages 280, 220 and 293 are sent only after the new layer is in place,
		// reloaded and redrawn.
		Sketchbook.load();
		PainterMainView.redraw();
		
		obj.paint.setColor(Color.WHITE);
		
		PainterMain.handler.sendEmptyMessage(280);
		PainterMain.handler.sendEmptyMessage(220);
		PainterMain.handler.sendEmptyMessage(293);
	}

}
