package com.dalvetec.painterfull;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.RadialSeek;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.ActionManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.sketchbook.Layer;
import com.dalvetec.infinitestudio.sketchbook.ReferenceView;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.Simple;
import com.dalvetec.infinitestudio.sketchbook.brushes.SoftEraser;
import com.dalvetec.infinitestudio.sketchbook.brushes.vector.FreePoly;
import com.dalvetec.infinitestudio.sketchbook.tools.PaintBucket;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painter.BrushCreatorDialog;
import com.dalvetec.painter.BrushDialog;
import com.dalvetec.painter.BrushesDialog;
import com.dalvetec.painter.ClipManager;
import com.dalvetec.painter.ColorButtonView;
import com.dalvetec.painter.ColorsDialog;
import com.dalvetec.painter.ImageRetriever;
import com.dalvetec.painter.PainterHelpDialog;
import com.dalvetec.painter.PainterImageManager;
import com.dalvetec.painter.PainterMainView;
import com.dalvetec.painter.SizeButtonView;
import com.dalvetec.painter.TiledBitmap;
import com.dalvetec.painter.brushes.Protractor;
import com.dalvetec.painter.brushes.StrictTool;
import com.dalvetec.painter.brushes.miscellaneous.Eraser;
import com.dalvetec.painter.brushes.miscellaneous.Knife;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/*
 * This file is an excerpt of the PainterMain class, part 3 of 8. It holds the
 * message handling for the painter's menus, panels, dialogs, brush and color
 * controls, zoom display, and layer and reference handling.
 *
 * Members of the class declared in other parts that this excerpt uses:
 *   public void launchNewDialog()
 *   public void options()
 *   public void launchFillDialog()
 *   private void hideMenuBars()
 *   private void showMenuBars()
 *   private void setupLayersPanel(View layersPanel)
 *   private void setupReferencesPanel(View refsPanel)
 *   private void showSymPanel(View symPanel)
 */
public class PainterMain extends Main implements SensorEventListener{

	private ColorButtonView colorBtn;
	private SizeButtonView sizeBtn;
	
	private ViewGroup topBar, modesBar, symPanel, colorsBar, brushesBar, refsBar, layerBar, acceptBar, leftBar, rightBar;
	
	private Button bucket, sym, rubButton, undo, redo, refsButton, modesButton, traceButton, lockButton;
	
	private View smokeScreen, lockText;
	
	private boolean starting, fromProjectManager, hideBottomButtons;
	
	private RadialSeek traceSeek;
	private ViewGroup traceContainer;
	private ReferenceView referenceView;
	
	ProgressBar pr;
	ProgressDialog pd = null;
    boolean progress = false;
    private boolean loadReference = false;
    private final int PNG;
	
	List<Layer> layers;
	
	/**
	 * Dispatches the painter's UI messages by their "what" code. Many cases post further codes
	 * back to the same handler, so a case's effects can span several handler turns rather than
	 * finishing in place.
	 */
	@Override
	public void handleMessageCall(Message msg)
	{
		Debugger.print("msg what? = " + msg.what);
		
		switch (msg.what) {
		case 3:
		{
			// toggle the menu bars or the accept bar
        	handler.sendEmptyMessage(287);
        	
            if (view.transform || view.transformAll)
            {
            	if (acceptBar.getVisibility() == View.VISIBLE)
            		acceptBar.setVisibility(View.GONE);
            	else
            		acceptBar.setVisibility(View.VISIBLE);
            }
            else if (MainView.liquify) {
            	if (acceptBar.getVisibility() == View.VISIBLE) {
            		hideMenuBars();
            	}
            	else {
            		showMenuBars();
            	}
            }
            else if (topBar.getVisibility() == View.VISIBLE)
            {
            	hideMenuBars();
            }
            else
            {
            	showMenuBars();
            }
            break;
		}
		case 4:
			// undo, waiting while a previous undo is still running
        	if(ActionManager.isUndoing()) {
            	if (pd == null || !pd.isShowing()) {
            		pd = new ProgressDialog(this);
            		pd.setCancelable(false);
            		pd.setMessage(Strings.get(R.string.please_wait));
            		pd.setIndeterminate(true);
            		pd.show();
            	}
        		// Re-posts this same message every 50 ms until the running undo ends, so the wait
        		// never blocks the handler thread. The dialog is built only once per wait, because
        		// it is only created when none is showing.
        		handler.sendEmptyMessageDelayed(4, 50);
        	} else {
        		if (pd != null) pd.dismiss();
        		// An undo is skipped when the undo stack is empty or touch is already off. Touch
        		// is turned off for the length of the undo so no stroke can land midway, and 287
        		// then refreshes the buttons for the new state.
        		if (!ActionManager.undos.isEmpty() && MainView.touch){
                	MainView.touch = false;
        			ActionManager.undo();
        			MainView.touch = true;
        			handler.sendEmptyMessage(287);
        		}
        	}
        	break;
		case 5:
			// redo
        	if (!ActionManager.redos.isEmpty()){
            	// Touch is held off while the redo runs, the same way undo does it, and is always
            	// turned back on afterwards. An empty redo stack makes this a no-op.
            	MainView.touch = false;
            	ActionManager.redo();
            	if (pd != null) pd.dismiss();
            	MainView.touch = true;
        	}
        	break;
		case 202:
			// dismiss the drop-down panels
        	if (symPanel.getVisibility() == View.VISIBLE) symPanel.setVisibility(View.GONE);
        	if (modesBar.getVisibility() == View.VISIBLE) modesBar.setVisibility(View.GONE);
        	if (lock && topBar.getVisibility() == View.VISIBLE) hideMenuBars();
        	break;
		case 206:
			//used to resolve intent from another app
        	Camera.reset();
        	Camera.fullscreen();
        	
        	if (!starting) {
            	
        		Intent Tidentent = getIntent();
            	Bundle extras = Tidentent.getExtras();
            	Tidentent.getAction();
        		// Extras from a launch that came from the project manager are ignored, so
        		// reopening a project does not re-import the intent's stream.
        		if (!fromProjectManager && extras != null && !extras.isEmpty()) {
        			Intent intent = getIntent();
        			Bundle extras2 = intent.getExtras();
        			String action = intent.getAction();
        			
        			if (Intent.ACTION_SEND.equals(action)) {
        				if (extras2.containsKey(Intent.EXTRA_STREAM)) {
        					
        					try {
            					MainView.clear();
                    			System.gc();
                    			Uri real = (Uri)extras2.getParcelable(Intent.EXTRA_STREAM);
                    			
                    			String pickedImage = null;

                    			try {
                        			Uri selectedImage = (Uri)extras.getParcelable(Intent.EXTRA_STREAM);        			 
                        			String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        			String filePath = null;
                        			
                        			String src = selectedImage.getScheme();
                        			// A content URI is resolved to a file path through the media
                        			// store DATA column, and a file URI gives its path directly.
                        			// Any other scheme leaves filePath null. Any exception leaves
                        			// pickedImage null, and that null is then handed on as the
                        			// image URI.
                        			if(src.equals("content")) {
	                        			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	                        			cursor.moveToFirst();
	                        			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                        			filePath = cursor.getString(columnIndex);
	                        			cursor.close();
                        			} else if(src.equals("file")) {
                        				filePath = selectedImage.getPath();
                        			}
	                        			 
	                        		pickedImage = filePath;
                    			} catch(Exception e) {}
                    			final String image = pickedImage;

                    			Runnable runner = new Runnable() {
                    				@Override
                    				public void run() {
                    					if(pd != null) pd.setMessage(Strings.get(R.string.importing));
                    	            	
                    	            	PainterMain.projectName = Gallery.getNewProjectName();
                    	    			PainterMain.fileName = null;
                                        Sketchbook.loadType = 1;
                    	    			PainterImageManager.imageUri = image;

                    	    			PainterMainView.touch = false;
                                        Sketchbook.init(prefs);

                                        if(pd != null) pd.dismiss();
                                        PainterMainView.touch = true;
                    				}
                    			};

                                // run() is called directly instead of start(), so the import runs
                                // on this thread before the switch continues. The break then
                                // leaves case 206 early and skips the final dismiss and touch
                                // reset below.
                                new Thread(runner).run();
                                break;
        					}
                    		catch (Exception e) {
                			    if (pd != null) pd.dismiss();
                            	PainterMainView.touch = true;
        					}
            				
        				} else if (extras2.containsKey(Intent.EXTRA_TEXT)) {
        					// A shared text payload leaves the case without importing anything,
        					// and it also skips the final dismiss and touch reset.
        					break;
        				}
        			} else {
        				Debugger.print("IMPORTING");
        				Runnable runner = new Runnable() {
           					 @Override
           					 public void run() {
           						PainterMain.projectName = Gallery.getNewProjectName();
		            	    	PainterMain.fileName = "data.painter2";
		            	    	Sketchbook.loadType = 5;
		            	    	if(pd != null) pd.setMessage(Strings.get(R.string.importing));
		
		            	    	PainterMainView.touch = false;
		
		            	    	// The camera size is set to the screen size before the conversion,
		            	    	// which then relies on these dimensions.
		            	    	Camera.w = Camera.screen_w;
		            	    	Camera.h = Camera.screen_h;
		
		            	    	try {
            						// A conversion failure is swallowed, and the sketchbook is
            						// still loaded afterwards.
            						TiledBitmap.convertDesignToLayers(PainterMain.this, "export.paint", true);
            					} catch (Exception e) {
            						
            					}
		
		            	        Sketchbook.load();
                                PainterMainView.redraw();
                                handler.sendEmptyMessage(280);
            					if (pd != null) pd.dismiss();
                                PainterMainView.touch = true;
           					 }
           				};
           				// As with the stream import, run() executes the work synchronously on the
           				// current thread.
           				new Thread(runner).run();
        			}
        		} else {
        			Runnable runner = new Runnable() {
                        @Override
                        public void run() {
                        	PainterMainView.touch = false;
                	    	if(pd != null) pd.dismiss();
                	        PainterMainView.touch = true;
                        }
                    };
                    new Thread(runner).run();
                    
        			// When the sketchbook was set to load type 1 (an image import), the user is
        			// offered a trace of the imported image.
        			if(handler != null && Sketchbook.loadType == 1) handler.sendEmptyMessage(293);
        		}

        	} else {
        		if (pd != null) pd.dismiss();
        		// This branch runs while the activity is still starting. It marks the tutorial
        		// preference false and opens the help dialog through 268.
        		SharedPreferences.Editor ed = prefs.edit();
    			ed.putBoolean("PREF_TUTORIAL", false);
    	        ed.commit();
    	        
        		handler.sendEmptyMessage(268);
        		Camera.reset();
            	PainterMainView.touch = true;
        	}

            // This dismiss and touch reset are reached by every path that does not break out
            // early, so touch is back on when the case ends.
            if (pd != null) pd.dismiss();
            PainterMainView.touch = true;
            break;
		case 208:
			// lock the UI and show the progress bar
    		if (!progress) {
    			MainView.touch = false;
		    	pr.setVisibility(View.VISIBLE);
		    	progress = true;
    		}
    		PainterMainView.redraw();
    		break;
		case 209:
			// release the UI lock
    		if (progress) {
    			pr.setVisibility(View.GONE);
    			MainView.touch = true;
		    	progress = false;
    		}
    		PainterMainView.redraw();
    		break;
		case 212:
        	ImageRetriever.showOptions(this, loadReference);
        	break;
		case 217:
			Toast.makeText(this, Strings.get(R.string.upload_error), Toast.LENGTH_LONG).show();
			break;
		case 218:
			Toast.makeText(this, Strings.get(R.string.upload_success), Toast.LENGTH_LONG).show();
			break;
		case 219:
			// reset brush settings
        	BrushManager.sizeMul = 1f;
            PaintManager.create();
            BrushManager.create();
            Symmetry.init();
            
            ClipManager.temps.clear();
            ClipManager.clips.clear();
            // The clip counter restarts at 1 once both clip lists are emptied.
            ClipManager.clipNum = 1;
            
            Eraser.softness = 0;
            
            Camera.deg = 0;
            PainterMainView.redraw();
            PainterMainView.clear();
            Camera.reset();
            break;
		case 220:
		{
			// saved: open the layers panel
        	Sketchbook.getSelected().destroyThumbs();
			
			// An open brush or colors panel persists its state before it is hidden. Hiding it
			// without this step would lose unsaved edits.
			if (brushesBar.getVisibility() == View.VISIBLE) {
				BrushesDialog.save();
			}
			if (colorsBar.getVisibility() == View.VISIBLE) {
				ColorsDialog.saveColorHistory();
			}
			
			modesBar.setVisibility(View.GONE);
			symPanel.setVisibility(View.GONE);
			colorsBar.setVisibility(View.GONE);
			brushesBar.setVisibility(View.GONE);
			refsBar.setVisibility(View.GONE);
			
			smokeScreen.setVisibility(View.VISIBLE);
			
			ViewGroup layersPanel = (ViewGroup)findViewById(R.id.layers_panel);
            setupLayersPanel(layersPanel);
			
			if(layerBar.getVisibility() != View.VISIBLE) {
				Animation an = AnimationUtils.loadAnimation(this, R.anim.from_right);
				layerBar.startAnimation(an);
				layerBar.setVisibility(View.VISIBLE);
			}
			
			view.invalidate();
			break;
		}
		case 224:
			ImageRetriever.launchGoogleSearch(this, loadReference);
			break;
		case 225:
		{
			// create a brush from the current layer or from an image
			final CharSequence[] brushItems = new CharSequence[2];
			brushItems[0] = Strings.get(R.string.from_current_layer);
			brushItems[1] = Strings.get(R.string.from_image);
			AlertDialog.Builder brushBuilder = new AlertDialog.Builder(this);
			brushBuilder.setTitle(Strings.get(R.string.options));
			brushBuilder.setItems(brushItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					switch(item) {
					case 0:
						BrushCreatorDialog.show(PainterMain.this);
						break;
					case 1:
						// The target path is stored in preferences before the picker launches. The
						// request code 14 reply is presumably read back from that preference,
						// since the activity may not survive until the result arrives.
						String extra = FileManager.getExtraPath();
						prefs.edit().putString("FILE_PATH", extra).commit();
						Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						pick.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(extra)));
						startActivityForResult(pick, 14);
						break;
					default:
						break;
					}
				}
			});
			brushBuilder.create().show();
			break;
		}
		case 226:
			view.changeMode(0);
			break;
		case 252:
			// toggle the eraser
        	if (PainterMainView.touch) {
        		// A brush type of -2 marks the eraser as already active. In that case the message
        		// acts as a toggle, and 266 restores the previous brush.
        		if (BrushManager.brush.type != -2) {
        			if (MainView.mode != -1) view.changeMode(-1);
        			// The current brush is stored before it is replaced, so 266 can return to it
        			// later.
        			BrushManager.setPreviousBrush(BrushManager.brush);
        			BrushManager.brush = new Eraser(new Simple(PaintManager.paint, true));
        			Symmetry.init();
        			Eraser.softness = 0;
        		}
        		else {
        			handler.sendEmptyMessage(266);
        		}
        		handler.sendEmptyMessage(287);
        	}
        	break;
		case 253:
			// clear the canvas after confirmation
			if (PainterMainView.touch) {
				AlertDialog.Builder clearAlert = new AlertDialog.Builder(this);
				clearAlert.setMessage(Strings.get(R.string.clear_prompt));
				clearAlert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// In mode -1 the active brush is a temporary tool, so the saved brush is
						// restored before the mode is reset. Otherwise the tool would remain after
						// clearing.
						if (MainView.mode == -1) {
							BrushManager.brush = BrushManager.prevBrush;
							Symmetry.init();
						}
						if (MainView.mode != 0) view.changeMode(0);
						GuideLines.clear();
						Symmetry.type = 0;
						Symmetry.init();
						ActionManager.destroy();
						PainterMainView.clear();
						// Clearing also deletes this project's Playback folder, so any recorded
						// playback is lost along with the undo history.
						FileManager.delete(FileManager.getProjectsPath() + File.separator + projectName + File.separator + "Playback", "");
						Camera.fullscreen();
						Camera.center();
						handler.sendEmptyMessage(287);
						handler.sendEmptyMessage(202);
						dialog.dismiss();
					}
				});
				clearAlert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				clearAlert.setCancelable(true);
				clearAlert.show();
			}
			break;
		case 254:
			// toggle the knife
        	if (PainterMainView.touch) {
        		// A brush type of -3 marks the knife as active, and sending the message again
        		// reverts to the previous brush.
        		if (BrushManager.brush.type != -3) {
        			if (MainView.mode != -1) view.changeMode(-1);
        			BrushManager.setPreviousBrush(BrushManager.brush);
        			BrushManager.prevBrush.copy();
        			BrushManager.brush = new Knife(new FreePoly());
        			Symmetry.init();
        			Eraser.softness = 0;
        		}
        		else {
        			handler.sendEmptyMessage(266);
        		}
        		handler.sendEmptyMessage(287);
        	}
        	break;
		case 255:
			// toggle the soft eraser
        	if (PainterMainView.touch) {
        		// A brush type of -1 marks the soft eraser. It wraps the brush for the current
        		// type, so it inherits that brush's shape.
        		if (BrushManager.brush.type != -1) {
        			if (MainView.mode != -1) view.changeMode(-1);
        			BrushManager.setPreviousBrush(BrushManager.brush);
        			BrushManager.brush = new SoftEraser(BrushManager.getBrush(BrushManager.type));
        			Symmetry.init();
        			Eraser.softness = 0;
        		}
        		else {
        			// The mode is reset before 266 runs, because 266 is skipped entirely when
        			// touch is off.
        			view.changeMode(0);
        			handler.sendEmptyMessage(266);
        		}
        		handler.sendEmptyMessage(287);
        	}
        	break;
		case 257:
			if (PainterMainView.touch) {
				BrushDialog.show(this, BrushManager.brush, (ViewGroup)findViewById(R.id.brush_settings));
			}
			break;
		case 258:
			// save, then show the layers panel
        	if (PainterMainView.touch) {
	        	// The sketchbook is saved on a worker thread, and 220 then opens the layers panel
	        	// back on the handler. The progress dialog is non-cancelable, so the user cannot
	        	// act until the save finishes.
	        	if (layerBar.getVisibility() == View.GONE) {
	        		final ProgressDialog progressBar = new ProgressDialog(this);
	        		progressBar.setCancelable(false);
	        		progressBar.setMessage(Strings.get(R.string.saving) + "...");
	        		progressBar.setIndeterminate(true);
	        		progressBar.show();
	
	        		Runnable runner = new Runnable() {
	        			@Override
	        			public void run() {
	        				Sketchbook.save(false);
	        				handler.sendEmptyMessage(220);
	        				progressBar.dismiss();
	        			}
	        		};
	        		new Thread(runner).start();
	        	} else {
	        		layerBar.setVisibility(View.GONE);
	        	}
	        	handler.sendEmptyMessage(287);
        	}
        	break;
		case 259:
        	if (PainterMainView.touch) {
	        	if (symPanel.getVisibility() == View.VISIBLE) {
	        		symPanel.setVisibility(View.GONE);
	        	}
	        	else {
	        		showSymPanel(symPanel);
	        	}
        	}
        	break;
		case 260:
			// toggle the eyedropper
        	if (PainterMainView.touch) {
	        	// Mode 3 is the eyedropper. Pressing it again leaves that mode and rebuilds the
	        	// paint and brush, while entering it goes through the image options in 212.
	        	if (MainView.mode == 3) {
	        		view.changeMode(0);
	        		PaintManager.create();
	           		BrushManager.create();
	            	Symmetry.init();
	        	}
	    		else {
	    			handler.sendEmptyMessage(212);
	    		}
	        	handler.sendEmptyMessage(287);
        	}
        	break;
		case 261:
			if (MainView.mode != 1) view.changeMode(1);
			handler.sendEmptyMessage(287);
			break;
		case 266:
			// go back to the previous brush
        	if (PainterMainView.touch) {
	            // Transform, transform-all and fill are all cleared here so none of them stays
	            // active once the previous brush is restored.
	            view.transform = view.transformAll = view.fill = false;
        		BrushManager.brush = BrushManager.prevBrush;
        		BrushManager.create();
	        	Symmetry.init();
	            view.changeMode(0);
				handler.sendEmptyMessage(287);
        	}
        	break;
		case 268:
		{
    		PainterHelpDialog helpDialog = new PainterHelpDialog();
    		helpDialog.show(this);
    		break;
		}
		case 270:
			options();
			break;
		case 272:
		{
        	final CharSequence[] items = new CharSequence[2];
			items[0] = Strings.get(R.string.clip_layer);
			items[1] = Strings.get(R.string.clip_all);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(Strings.get(R.string.options));
	    	builder.setItems(items, new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int item) {
	    	        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
	    	        new ByteArrayOutputStream();
	    	    }
	    	});
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    	break;
		}
		case 273:
			// paint bucket
			PaintBucket.init();
			view.changeMode(6);
			view.fill = true;
			break;
		case 274:
        	launchFillDialog();
        	break;
		case 275:
        	launchNewDialog();
        	break;
		case 277:
			// toggle the brushes panel
        	if (brushesBar.getVisibility() == View.VISIBLE) {
        		brushesBar.setVisibility(View.GONE);
        		smokeScreen.setVisibility(View.GONE);
        	}
        	else {
        		modesBar.setVisibility(View.GONE);
        		refsBar.setVisibility(View.GONE);
        		layerBar.setVisibility(View.GONE);
        		symPanel.setVisibility(View.GONE);
        		smokeScreen.setVisibility(View.VISIBLE);
        		colorsBar.setVisibility(View.GONE);
        		brushesBar.setVisibility(View.VISIBLE);
        		BrushDialog.show(this, BrushManager.brush, (ViewGroup)findViewById(R.id.brush_settings));
        	}
        	break;
		case 279:
			// toggle the colors panel
			if (colorsBar.getVisibility() == View.VISIBLE) {
				colorsBar.setVisibility(View.GONE);
				smokeScreen.setVisibility(View.GONE);
				break;
			}
			modesBar.setVisibility(View.GONE);
			refsBar.setVisibility(View.GONE);
			layerBar.setVisibility(View.GONE);
			symPanel.setVisibility(View.GONE);
			smokeScreen.setVisibility(View.VISIBLE);
			brushesBar.setVisibility(View.GONE);
			colorsBar.setVisibility(View.VISIBLE);
			ColorsDialog.show(this, 0, new ColorsDialog.OnColorsChangeListener() {
				@Override
				public void colorChanged(int color) {
					SharedPreferences.Editor ed = prefs.edit();
					ed.putFloat("PREF_ALPHA", PaintManager.alpha);
					ed.putInt("PREF_COLOR", color);
					PaintManager.color = color;
					PaintManager.paint.setColor(color);
					PaintManager.paint.setAlpha(PaintManager.alpha);
					PaintManager.create();
					BrushManager.savePrevBrushSettings(BrushManager.type);
					BrushManager.create();
					Symmetry.init();
					ed.commit();
					ColorButtonView.paint.setColor(color);
					ColorButtonView.paint.setAlpha(PaintManager.alpha);
					ColorButtonView.fullPaint.setColor(color);
					ColorButtonView.fullPaint.setAlpha(255);
					colorBtn.update(color, PaintManager.alpha);
					PainterMainView.redraw();
				}

				@Override
				public void opacityChanged(int alpha) {
					BrushManager.savePrevBrushSettings(BrushManager.type);
					// An active soft eraser (type -1) is re-wrapped after the rebuild, because
					// create() would otherwise replace it with the plain brush.
					if (Symmetry.brush != null && Symmetry.brush.type == -1) {
						PaintManager.create();
						BrushManager.create();
						BrushManager.brush = new SoftEraser(BrushManager.brush);
						Symmetry.init();
					} else {
						PaintManager.create();
						BrushManager.create();
						Symmetry.init();
					}
				}

				@Override
				public void onDismiss() {
				}
			}, (ViewGroup)findViewById(R.id.colors_container));
			break;
		case 280:
    		if(view != null) view.postInvalidate();
    		break;
		case 283:
			// show the zoom label with the given text
			zoom.setText((String)msg.obj);
			// From GONE the label is set to INVISIBLE so the layout holds its space, and it turns
			// visible only when the fade actually starts. A label that is already shown just gets
			// its text updated.
			if (zoom.getVisibility() == View.GONE) {
				zoom.setVisibility(View.INVISIBLE);
				Animation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(200);
				fadeIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						zoom.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				zoom.startAnimation(fadeIn);
			}
			break;
		case 284:
			// fade out the zoom label
			if (zoom.getVisibility() != View.GONE) {
				Animation fadeOut = new AlphaAnimation(1f, 0f);
				fadeOut.setDuration(600);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						zoom.setVisibility(View.GONE);
					}
				});
				zoom.startAnimation(fadeOut);
			}
			break;
		case 285:
			// apply the current paint color
			BrushManager.savePrevBrushSettings(BrushManager.type);
			BrushManager.create();
			Symmetry.init();
			ColorButtonView.paint.setColor(PaintManager.color);
			ColorButtonView.paint.setAlpha(PaintManager.alpha);
			ColorButtonView.fullPaint.setColor(PaintManager.color);
			ColorButtonView.fullPaint.setAlpha(255);
			colorBtn.update(PaintManager.color, PaintManager.alpha);
			PainterMainView.redraw();
			break;
		case 286:
        	view.forceEyedropper();
        	break;
		case 287:
		{
			// refresh the buttons and bars for the current state
    		if(view.strict) {
				// In strict mode the modes button shows the shape of the StrictTool type: 1 is a
				// rectangle, 2 an oval, 3 strict, and any other value a line.
				if(StrictTool.type == 1) modesButton.setBackgroundResource(R.drawable.rect_button);
				else if(StrictTool.type == 2) modesButton.setBackgroundResource(R.drawable.oval_button);
				else if(StrictTool.type == 3) modesButton.setBackgroundResource(R.drawable.strict_button);
				else modesButton.setBackgroundResource(R.drawable.line_button);
			}
			else {
				modesButton.setBackgroundResource(R.drawable.stroke_button);
			}
    		
    		//START: accept bar
    		boolean object = Sketchbook.getSelected().getSelected().object != null;
			boolean selection = view.transform || view.transformAll;
			if (!object && !selection && !MainView.liquify) acceptBar.setVisibility(View.GONE);
			if (selection) {
				if (topBar.getVisibility() == View.VISIBLE) {
		    		topBar.setVisibility(View.GONE);
		    		rightBar.setVisibility(View.GONE);
		    		leftBar.setVisibility(View.GONE);
		    		modesBar.setVisibility(View.GONE);
		    		// For a selection, the bottom buttons are hidden only when hideBottomButtons
		    		// is set. A selected object always hides them.
		    		if(hideBottomButtons) {
		    			undo.setVisibility(View.GONE);
		    			redo.setVisibility(View.GONE);
		    			colorBtn.setVisibility(View.GONE);
		    			sizeBtn.setVisibility(View.GONE);
		    		}
		    		Protractor.show = topBar.getVisibility() == View.VISIBLE;
		        	PainterMainView.redraw();
		    	}
				layerBar.setVisibility(View.GONE);
				acceptBar.setVisibility(View.VISIBLE);
			}
			if (object) {
				if (topBar.getVisibility() == View.VISIBLE) {
					topBar.setVisibility(View.GONE);
					rightBar.setVisibility(View.GONE);
		    		leftBar.setVisibility(View.GONE);
		    		modesBar.setVisibility(View.GONE);
		    		undo.setVisibility(View.GONE);
		    		redo.setVisibility(View.GONE);
		    		colorBtn.setVisibility(View.GONE);
		    		sizeBtn.setVisibility(View.GONE);
		    		Protractor.show = false;
		        	PainterMainView.redraw();
				}
				acceptBar.setVisibility(View.VISIBLE);
			}
			//END: accept bar
			
			if (topBar.getVisibility() == View.VISIBLE) {
				lockText.setVisibility(View.GONE);
				
				if(!Sketchbook.images.isEmpty()) {
					refsButton.setBackgroundResource(R.drawable.refs_on_button);
				}
				else {
					refsButton.setBackgroundResource(R.drawable.refs_button);
				}
				
				if (view.fill) bucket.setBackgroundResource(R.drawable.bucket_on_button);
				else bucket.setBackgroundResource(R.drawable.bucket_button);

				if (Symmetry.type == 1) {
            		sym.setBackgroundResource(R.drawable.sym_x_active_button);
            	}
            	else if (Symmetry.type == 2) {
            		sym.setBackgroundResource(R.drawable.sym_y_active_button);
            	}
            	else if (Symmetry.type == 3) {
            		sym.setBackgroundResource(R.drawable.sym_angle_active_button);
            	}
            	else if (Symmetry.type == 4) {
            		sym.setBackgroundResource(R.drawable.sym_r_active_button);
            	}
            	else if (Symmetry.type == 5) {
            		sym.setBackgroundResource(R.drawable.sym_k_active_button);
            	}
            	else {
            		sym.setBackgroundResource(R.drawable.sym_off_button);
            	}
				
				if(!Protractor.show) {
					Protractor.show = topBar.getVisibility() == View.VISIBLE;
		        	PainterMainView.redraw();
				}
				
				if (PainterMainView.trace) {
					traceButton.setBackgroundResource(R.drawable.trace_on_button);
					if(PainterMainView.rub) rubButton.setBackgroundResource(R.drawable.rub_on_button);
					else rubButton.setBackgroundResource(R.drawable.rub_button);
				}
				else {
					traceButton.setBackgroundResource(R.drawable.trace_button);
				}
				
				if (PainterMainView.locked) lockButton.setBackgroundResource(R.drawable.lock_on_button);
				else lockButton.setBackgroundResource(R.drawable.lock_button);
			} else {
				// With the menu bars hidden, the lock text appears only when the brush is locked
				// and no accept bar is showing.
				if(BrushManager.isBrushLocked(BrushManager.type) && acceptBar.getVisibility() == View.GONE) lockText.setVisibility(View.VISIBLE);
				else lockText.setVisibility(View.GONE);
			}
			
			sizeBtn.postInvalidate();
			break;
		}
		case 290:
			Camera.fullscreen();
			PainterMainView.redraw();
			break;
		case 291:
		{
			// open the references panel
        	if (brushesBar.getVisibility() == View.VISIBLE) {
        		BrushesDialog.save();
        	}
        	if (colorsBar.getVisibility() == View.VISIBLE) {
        		ColorsDialog.saveColorHistory();
        	}
        	symPanel.setVisibility(View.GONE);
        	colorsBar.setVisibility(View.GONE);
        	brushesBar.setVisibility(View.GONE);
        	layerBar.setVisibility(View.GONE);
        	modesBar.setVisibility(View.GONE);
        	
        	smokeScreen.setVisibility(View.VISIBLE);
        	ViewGroup refsPanel = (ViewGroup)findViewById(R.id.refs_panel);
        	setupReferencesPanel(refsPanel);
        	
        	if(refsBar.getVisibility() != View.VISIBLE) {
				Animation an = AnimationUtils.loadAnimation(this, R.anim.from_right);
				refsBar.startAnimation(an);
				refsBar.setVisibility(View.VISIBLE);
			}
			
			view.invalidate();
			break;
		}
		case 292:
			// toggle the references panel
			if (PainterMainView.touch) {
				if (refsBar.getVisibility() == View.GONE) {
					handler.sendEmptyMessage(291);
				} else {
					refsBar.setVisibility(View.GONE);
				}
				handler.sendEmptyMessage(287);
			}
			break;
		case 293:
		{
			// offer to trace the imported image on a new layer
			AlertDialog.Builder traceBuilder = new AlertDialog.Builder(this);
			traceBuilder.setMessage(Strings.get(R.string.trace_image));
			traceBuilder.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActionManager.destroy();
					final ProgressDialog progressBar = new ProgressDialog(PainterMain.this);
					progressBar.setCancelable(false);
					progressBar.setMessage(Strings.get(R.string.saving) + "...");
					progressBar.setIndeterminate(true);
					progressBar.show();

					Runnable runner = new Runnable() {
						@Override
						public void run() {
							Sketchbook.save(false);
							ActionManager.destroy();
							final int selected = Sketchbook.getSelected().selected;
							Sketchbook.getNextFrame();
							// The new layer is inserted directly above the selected one, and the
							// selection moves to it. The recorded action captures the original
							// index, so undo removes index+1 and redo reinserts at the same place.
							Sketchbook.getSelected().layers.add(selected + 1, new Layer(Sketchbook.frame));
							Sketchbook.getSelected().selected++;
							ActionManager.add(new ActionManager.Action(0) {
								@Override
								public void redo() {
									Sketchbook.getNextFrame();
									Sketchbook.getSelected().layers.add(selected + 1, new Layer(Sketchbook.frame));
									Sketchbook.getSelected().selected = selected + 1;
								}

								@Override
								public void undo() {
									Sketchbook.getSelected().selected = selected;
									Sketchbook.getSelected().layers.remove(selected + 1);
								}
							});
							Sketchbook.load();
							MainView.rub = false;
							MainView.trace = true;
							progressBar.dismiss();
						}
					};
					Thread thread = new Thread(runner);
					thread.start();
					// These trace controls update on the UI thread right away, while the save and
					// layer insert are still running on the worker thread.
					traceContainer.setVisibility(View.VISIBLE);
					rubButton.setVisibility(View.VISIBLE);
					MainView.rub = false;
					MainView.trace = true;
					MainView.traceOpacity = 100;
					traceSeek.setProgress(100);
					traceButton.setBackgroundResource(R.drawable.trace_on_button);
					PainterMainView.redraw();
				}
			});
			traceBuilder.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			traceBuilder.create().show();
			layerBar.setVisibility(View.GONE);
			smokeScreen.setVisibility(View.GONE);
			break;
		}
		case 294:
        	referenceView.show(msg.obj);
        	break;
		case 510:
		{
			// brush width up
        	PaintManager.width += 5;
        	// The width steps by 5 and is clamped to 1..100. For example, 98 rises to 100 and 3
        	// falls to 1.
        	if(PaintManager.width > 100) PaintManager.width = 100;
        	BrushManager.savePrevBrushSettings(BrushManager.type);
            PaintManager.create();
            BrushManager.create();
        	Symmetry.init();
        	
        	Message m = handler.obtainMessage(283);
			m.obj = Strings.get(R.string.size) + " = " + (int)PaintManager.width + "%";
            handler.sendMessage(m);
            // Each step shows the zoom label for 2 seconds before 284 fades it out.
            handler.sendEmptyMessageDelayed(284, 2000);
            handler.sendEmptyMessage(287);
            break;
		}
		case 511:
		{
			// brush width down
        	PaintManager.width -= 5;
        	if(PaintManager.width < 1) PaintManager.width = 1;
        	BrushManager.savePrevBrushSettings(BrushManager.type);
            PaintManager.create();
            BrushManager.create();
        	Symmetry.init();
        	Message m = handler.obtainMessage(283);
			m.obj = Strings.get(R.string.size) + " = " + (int)PaintManager.width + "%";
            handler.sendMessage(m);
            handler.sendEmptyMessageDelayed(284, 2000);
            handler.sendEmptyMessage(287);
            break;
		}
		case 512:
		{
			// opacity up
        	PaintManager.alpha += 5;
        	// Alpha steps by 5 within 0..255. It is shown as a percentage, alpha/2.55: for
        	// example, 128 shows as 50%.
        	if(PaintManager.alpha > 255) PaintManager.alpha = 255;
        	BrushManager.savePrevBrushSettings(BrushManager.type);
            PaintManager.create();
            BrushManager.create();
        	Symmetry.init();
        	Message m = handler.obtainMessage(283);
			m.obj = Strings.get(R.string.opacity) + " = " + (int)(PaintManager.alpha / 2.55f) + "%";
            handler.sendMessage(m);
            handler.sendEmptyMessageDelayed(284, 2000);
            handler.sendEmptyMessage(287);
            break;
		}
		case 513:
		{
			// opacity down
        	PaintManager.alpha -= 5;
        	if(PaintManager.alpha < 0) PaintManager.alpha = 0;
        	BrushManager.savePrevBrushSettings(BrushManager.type);
            PaintManager.create();
            BrushManager.create();
        	Symmetry.init();
        	Message m = handler.obtainMessage(283);
			m.obj = Strings.get(R.string.opacity) + " = " + (int)(PaintManager.alpha / 2.55f) + "%";
            handler.sendMessage(m);
            handler.sendEmptyMessageDelayed(284, 2000);
            handler.sendEmptyMessage(287);
            break;
		}
		case 514:
			// move the selected layer up
        	if (PainterMainView.touch) {
        		if (MainView.mode == 3) {
	        		view.changeMode(0);
	        	}
        		handler.sendEmptyMessage(208);
            	// The index and size are captured before the thread starts, so the thread and the
            	// toast below both decide with the same values. Only a layer below the top
            	// (selected < size-1) is moved.
            	final int selected = Sketchbook.getSelected().selected;
        		final int size = Sketchbook.getSelected().layers.size();
        		
            	Runnable runner = new Runnable() {
            		@Override
            		public synchronized void run() {
            			if (selected < size - 1) {
	            			Sketchbook.save(false);
	            			Sketchbook.getSelected().moveUp();
	            			handler.sendEmptyMessage(220);
            			}
            			// 209 is always sent, so the UI lock taken by 208 is released even when no
            			// move happened.
            			handler.sendEmptyMessage(209);
            		}
            	};
            	new Thread(runner).start();
            	if(selected < size - 1) {
            		Message m = handler.obtainMessage(283);
        			m.obj = Strings.get(R.string.moved_up);
	                handler.sendMessage(m);
	                handler.sendEmptyMessageDelayed(284, 2000);
            	}
            	else {
            		Message m = handler.obtainMessage(283);
        			m.obj = Strings.get(R.string.at_top);
	                handler.sendMessage(m);
	                handler.sendEmptyMessageDelayed(284, 2000);
            	}
        	}
        	break;
		case 515:
			// move the selected layer down
        	if (PainterMainView.touch) {
        		handler.sendEmptyMessage(208);
        		
            	Runnable runner = new Runnable() {
            		@Override
            		public synchronized void run() {
            			Sketchbook.save(false);
            			Sketchbook.getSelected().moveDown();
        				handler.sendEmptyMessage(220);
        				handler.sendEmptyMessage(209);
            		}
            	};
            	new Thread(runner).start();
            	
            	// This check reads the selection while the worker thread may already be moving the
            	// layer, so its toast can reflect the state either before or after the move.
            	if(Sketchbook.getSelected().selected > 0) {
            		Message m = handler.obtainMessage(283);
        			m.obj = Strings.get(R.string.moved_down);
	                handler.sendMessage(m);
	                handler.sendEmptyMessageDelayed(284, 2000);
            	}
            	else {
            		Message m = handler.obtainMessage(283);
        			m.obj = Strings.get(R.string.at_bottom);
	                handler.sendMessage(m);
	                handler.sendEmptyMessageDelayed(284, 2000);
            	}
        	}
        	break;
		default:
			break;
		}
	}
}
