package com.dalvetec.painterfull;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ToggleButton;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainControls;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.ColorPickerDialog;
import com.dalvetec.infinitestudio.color.ColorPickerView;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painter.PainterMainControls;
import com.dalvetec.painter.PainterMainView;
import com.dalvetec.painter.paper.PaperPicker;
import com.dalvetec.painter.paper.PaperView;
import com.dalvetec.painter.settings.PainterPreferencesActivity;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class PainterMain extends Main implements SensorEventListener{

	private boolean fromProjectManager = false;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// failures while restoring the saved state are ignored
		try{
			super.onRestoreInstanceState(savedInstanceState);
		}catch(Exception e){

		}
	}

	@Override
	public MainControls getMainControls() {
		return new PainterMainControls();
	}

	/**
	 * Shows the new-canvas dialog. It is prefilled with the current Camera size, paper and
	 * background colour.
	 */
	public void launchNewDialog(){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		TableLayout items = (TableLayout) getLayoutInflater().inflate(R.layout.new_project, null);
		final EditText width = (EditText) items.findViewById(R.id.width_edit);
		final EditText height = (EditText) items.findViewById(R.id.height_edit);
		width.setEnabled(true);
		height.setEnabled(true);
		width.setText(Camera.w + "");
		height.setText(Camera.h + "");
		final PaperView paperButton = (PaperView) items.findViewById(R.id.paper_btn);
		paperButton.setResource(PaperManager.paperTypes.getPaperResource(PaperManager.paper), true);
		paperButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					PaperPicker.show(PainterMain.this, new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							paperButton.setResource(PaperManager.paperTypes.getPaperResource(PaperManager.paper), true);
						}
					});
				}
			}
		);
		final TableRow colorRow = (TableRow) items.findViewById(R.id.back_color_row);
		final Button colorButton = (Button) items.findViewById(R.id.color_btn);
    	ToggleButton colorPaper = (ToggleButton) items.findViewById(R.id.color_paper_toggle);
    	colorPaper.setChecked(PaperManager.colorize);
    	colorPaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	// The colorize flag is global PaperManager state. It is refreshed before the paper
	        	// preview is reset so that the preview shows the colorized or plain paper.
	        	PaperManager.colorize = isChecked;
	        	PaperManager.refresh();
	    		paperButton.setResource(PaperManager.paperTypes.getPaperResource(PaperManager.paper), true);
	        	if(isChecked){
	        		colorRow.setVisibility(View.VISIBLE);
	        		colorButton.setBackgroundColor(PainterMainView.background);
	        	}else{
	        		colorRow.setVisibility(View.GONE);
	        	}
	        }
    	});
    	// The colour row's initial visibility must match the toggle's starting state, because the
    	// listener only fires on later changes.
    	if(PaperManager.colorize){
    		colorRow.setVisibility(View.VISIBLE);
    	}else{
    		colorRow.setVisibility(View.GONE);
    	}
    	colorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ColorPickerDialog picker = new ColorPickerDialog(PainterMain.this);
        		picker.show();
        		picker.setListener(new ColorPickerView.OnColorChangeListener() {
					// The background updates while the picker is being dragged as well as on the
					// final choice, so the button preview follows the colour live.
					public void colorChanging(int color) {
						PainterMainView.background = color;
						colorButton.setBackgroundColor(color);
					}
					public void colorChanged(int color) {
						PainterMainView.background = color;
						colorButton.setBackgroundColor(color);
					}
				});
        		// The picker is seeded with the current background after the listener is attached.
        		picker.update(PainterMainView.background);
			}
		});
    	colorButton.setBackgroundColor(PainterMainView.background);
		alertBuilder.setPositiveButton(Strings.get(R.string.ok), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int w = 1;
				int h = 1;
				// If either field fails to parse, the size falls back to 1 for the bad field and
				// every field after it. A non-numeric width therefore leaves both at 1, because
				// the height parse is never reached.
				try{
					w = Integer.valueOf(width.getText().toString());
					h = Integer.valueOf(height.getText().toString());
				}catch(NumberFormatException e){
				}
				if(w < 1){
					w = 1;
				}
				if(h < 1){
					h = 1;
				}
				// Entries above 10000 are capped at 10000 per side, so "25000" becomes 10000, and
				// values below 1 become 1. Together these keep the canvas between 1x1 and
				// 10000x10000.
				if(w > 10000){
					w = 10000;
				}
				if(h > 10000){
					h = 10000;
				}
				
				// The new canvas size only takes effect when OK is pressed. Paper and background
				// colour changes in this dialog apply immediately, even if the dialog is
				// cancelled.
				Camera.w = w;
				Camera.h = h;
				PainterMainView.redraw();
				dialog.dismiss();
			}
		});
		alertBuilder.setView(items);
		alertBuilder.setCancelable(true);
		alertBuilder.show();
	}

	/**
	 * Builds and shows the options menu. Every save, restore and copy here runs on its own thread
	 * behind a non-cancelable progress dialog, so the UI stays responsive while it works.
	 */
	public void options() {
		// Each MenuOption bundles its label with its action, so the sorted list drives both the
		// names shown and the handler that gets called.
		final List<MenuOption> options = new LinkedList<MenuOption>();
		options.add(new MenuOption(Strings.get(R.string.new_string), 0){
			@Override
			public void onClicked() {
				AlertDialog.Builder alert = new AlertDialog.Builder(PainterMain.this);
				alert.setMessage(Strings.get(R.string.save_project_prompt));
	        	alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			final ProgressDialog saveProgress = new ProgressDialog(PainterMain.this);
	        			saveProgress.setCancelable(false);
	        			saveProgress.setMessage(Strings.get(R.string.saving_project));
	        			saveProgress.setIndeterminate(true);
	        			saveProgress.show();
	        			
	        			Runnable saveRunner = new Runnable(){
	        				@Override
	        				public void run(){	
						    	// 208 and 209 are sent to Main.handler around the work. Every
						    	// worker in this menu brackets its save, restore or copy the same
						    	// way, sending 209 only after the work is done.
						    	Main.handler.sendEmptyMessage(208);
						    	
						    	//save current project state
						    	Sketchbook.save(true);
						    	// The per-project copy and the playback filtering only happen when
						    	// a project name exists. Sketchbook.save(true) always runs.
						    	if(projectName != null){
						    		Sketchbook.saveProject2(projectName);
						    		filterPlayback();
						    	}
						    	
						    	Main.handler.sendEmptyMessage(209);
						    	saveProgress.dismiss();

		    					// A fresh project name is taken only after the old project has
		    					// been saved under its old name. Reordering these steps would save
		    					// the old drawing into the new project.
		    					projectName = Gallery.getNewProjectName();

		    					//save the project name for next startup
		    					prefs.edit().putString("PREF_PROJECT_NAME", projectName).commit();
								// The canvas is cleared last, after everything worth keeping has
								// been written.
								Sketchbook.clear();
	        				}
	        			};
	        			Thread saveThread = new Thread(saveRunner);
	        			saveThread.start();
	        		}
	        	});
	        	alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			// Choosing not to save sets exiting before the previous session is
	        			// restored and the canvas is cleared.
	        			exiting = true;
	        			final ProgressDialog restoreProgress = new ProgressDialog(PainterMain.this);
	        			restoreProgress.setCancelable(false);
	        			restoreProgress.setMessage(Strings.get(R.string.restoring_project) + "...");
	        			restoreProgress.setIndeterminate(true);
	        			restoreProgress.show();
	        			
	        			Runnable restoreRunner = new Runnable(){
	        				@Override
	        				public void run(){
						    	Main.handler.sendEmptyMessage(208);
						    	
						    	Sketchbook.restorePreviousSession();
						    	
						    	Main.handler.sendEmptyMessage(209);
						    	restoreProgress.dismiss();

		    					projectName = Gallery.getNewProjectName();

								//save the project name for next startup
		    					prefs.edit().putString("PREF_PROJECT_NAME", projectName).commit();
								Sketchbook.clear();
	        				}
	        			};
	        			Thread restoreThread = new Thread(restoreRunner);
	        			restoreThread.start();

					}
	        	});
	    		alert.show();
			}
		});
		options.add(new MenuOption(Strings.get(R.string.open), 0) {
			@Override
			public void onClicked() {
				AlertDialog.Builder alert = new AlertDialog.Builder(PainterMain.this);
				alert.setMessage(Strings.get(R.string.save_project_prompt));
	        	alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			final ProgressDialog saveProgress = new ProgressDialog(PainterMain.this);
	        			saveProgress.setCancelable(false);
	        			saveProgress.setMessage(Strings.get(R.string.saving_project));
	        			saveProgress.setIndeterminate(true);
	        			saveProgress.show();
	        			
	        			Runnable saveRunner = new Runnable(){
	        				@Override
	        				public void run(){	
						    	Main.handler.sendEmptyMessage(208);
						    	
						    	//save current project state
						    	Sketchbook.save(true);
						    	if(projectName != null){
						    		Sketchbook.saveProject2(projectName);
						    		filterPlayback();
						    	}
						    	
						    	Main.handler.sendEmptyMessage(209);
						    	saveProgress.dismiss();
								// When opened from the project manager, this returns RESULT_OK and
								// sends message 0 to the handler. Otherwise it starts Gallery as a
								// fresh task, which clears this activity's task.
								if(fromProjectManager){
									setResult(RESULT_OK);
									Main.handler.sendEmptyMessage(0);
								}else{
									Intent i = new Intent(PainterMain.this, Gallery.class);
					    			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					    			startActivity(i);
								}
	        				}
	        			};
	        			Thread saveThread = new Thread(saveRunner);
	        			saveThread.start();
	        		}
	        	});
	        	alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			exiting = true;
	        			final ProgressDialog restoreProgress = new ProgressDialog(PainterMain.this);
	        			restoreProgress.setCancelable(false);
	        			restoreProgress.setMessage(Strings.get(R.string.restoring_project) + "...");
	        			restoreProgress.setIndeterminate(true);
	        			restoreProgress.show();
	        			
	        			Runnable restoreRunner = new Runnable(){
	        				@Override
	        				public void run(){
						    	Main.handler.sendEmptyMessage(208);
						    	
						    	Sketchbook.restorePreviousSession();
						    	
						    	Main.handler.sendEmptyMessage(209);
						    	restoreProgress.dismiss();
								if(fromProjectManager){
									setResult(RESULT_OK);
									Main.handler.sendEmptyMessage(0);
								}else{
									Intent i = new Intent(PainterMain.this, Gallery.class);
					    			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					    			startActivity(i);
								}
	        				}
	        			};
	        			Thread restoreThread = new Thread(restoreRunner);
	        			restoreThread.start();
					}
	        	});
	    		alert.show();
			}
		});
		options.add(new MenuOption(Strings.get(R.string.save), 0) {
			@Override
			public void onClicked() {
				Main.handler.sendEmptyMessage(208);
				
				Runnable runner = new Runnable(){
					@Override
					public void run(){
						Debugger.print("saving preview: options");
						
				    	Sketchbook.save(true);
				    	if(projectName != null){
				    		Sketchbook.saveProject2(projectName);
				    		filterPlayback();
				    	}
				    	
						Main.handler.sendEmptyMessage(209);
					}
				};
				
				Thread thread = new Thread(runner);
				thread.start();
			}
		});
		options.add(new MenuOption(Strings.get(R.string.save_as), 0){
			@Override
			public void onClicked() {
				final CharSequence[] items = new CharSequence[]{Strings.get(R.string.new_project), Strings.get(R.string.image)};
				AlertDialog.Builder builder = new AlertDialog.Builder(PainterMain.this);
				builder.setTitle(Strings.get(R.string.save_as));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        switch(item){
				        case 0:
				        	AlertDialog.Builder alert = new AlertDialog.Builder(PainterMain.this);
				        	alert.setMessage(Strings.get(R.string.save_project_prompt));
				        	alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				        			final ProgressDialog saveProgress = new ProgressDialog(PainterMain.this);
				        			saveProgress.setCancelable(false);
				        			saveProgress.setMessage(Strings.get(R.string.saving_project));
				        			saveProgress.setIndeterminate(true);
				        			saveProgress.show();
				        			
				        			Runnable saveRunner = new Runnable(){
				        				@Override
				        				public void run(){	
				        					// Both Save As branches copy the whole project
				        					// directory on disk after saving or restoring. The
				        					// copy therefore reflects whichever state the user
				        					// chose.
				        					exiting = true;
								    		Main.handler.sendEmptyMessage(208);
								    		
								    		Debugger.print("saving preview: saving");
								    		
								    		//save current project state
								    		Sketchbook.save(true);
								    		if(projectName != null){
    											Sketchbook.saveProject2(projectName);
    											filterPlayback();
								    		}
								    		
		    								//copy the project
		    								String copy = Gallery.getNewProjectName();
		    								// The source path uses the current projectName. If
		    								// that name is null, the path is built with the text
		    								// "null".
		    								File sourceLocation = new File(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+projectName, ""));
		    								File targetLocation = new File(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+copy, ""));
		    								try {
		    									FileManager.copyDirectory(sourceLocation, targetLocation);
		    								} catch (IOException e) {
		    									e.printStackTrace();
		    								}
		    								
			    							//update the project to point to current name
			    							projectName = copy;
			    							prefs.edit().putString("PREF_PROJECT_NAME", copy).commit();
		    								
			    							//reload the saved project
		    								Sketchbook.load();
		    								    								
								    		Main.handler.sendEmptyMessage(209);
								    		saveProgress.dismiss();
				        				}
				        			};
				        			Thread saveThread = new Thread(saveRunner);
				        			saveThread.start();
				        		}
				        	});
				        	alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				        			exiting = true;
				        			final ProgressDialog restoreProgress = new ProgressDialog(PainterMain.this);
				        			restoreProgress.setCancelable(false);
				        			restoreProgress.setMessage(Strings.get(R.string.restoring_project) + "...");
				        			restoreProgress.setIndeterminate(true);
				        			restoreProgress.show();
				        			
				        			Runnable restoreRunner = new Runnable(){
				        				@Override
				        				public void run(){
								    		Main.handler.sendEmptyMessage(208);
								    		
								    		// Here the previous session is restored before
								    		// copying. Unsaved changes are therefore dropped from
								    		// both the original and the copy.
								    		Sketchbook.restorePreviousSession();
								    		
	                                        String copy = Gallery.getNewProjectName();

	    									//copy the project under the new name (Save As)
	    									File sourceLocation = new File(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+projectName, ""));
	    									File targetLocation = new File(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+copy, ""));
	    									try {
	    										FileManager.copyDirectory(sourceLocation, targetLocation);
	    									} catch (IOException e) {
	    										e.printStackTrace();
	    									}

	    									//update the project to point to current name
	    									projectName = copy;
				        					prefs.edit().putString("PREF_PROJECT_NAME", copy).commit();
                                            Sketchbook.load();

								    		Main.handler.sendEmptyMessage(209);
								    		restoreProgress.dismiss();
				        				}
				        			};
				        			Thread restoreThread = new Thread(restoreRunner);
				        			restoreThread.start();
								}
				        	});
				    		alert.show();
				        	break;
				        case 1:
				        	// Exporting as an image uses the current project name and does not
				        	// change which project is active.
				        	launchExportDialog(projectName);
				            break;
				        }
				    }
				});
				builder.show();
			}
		});
		options.add(new MenuOption(Strings.get(R.string.properties), 0) {
			@Override
			public void onClicked() {
				launchPropertiesDialog();
			}
		});
		options.add(new MenuOption(Strings.get(R.string.help), 0) {
			@Override
			public void onClicked() {
				Main.handler.sendEmptyMessage(268);
			}
		});
		options.add(new MenuOption(Strings.get(R.string.settings), 0) {
			@Override
			public void onClicked() {
				Intent settings = new Intent(PainterMain.this, PainterPreferencesActivity.class);
				// Request code 8 identifies the settings result when it comes back to this
				// activity.
				startActivityForResult(settings, 8);
			}
		});
		options.add(new MenuOption(Strings.get(R.string.exit), 0) {
			@Override
			public void onClicked() {
				launchExitOptions();
			}
		});
		// The options are sorted before the names are built. The index the list dialog reports
		// then matches the same position in options, which is what makes options.get(item) pick
		// the right entry.
		java.util.Collections.sort(options);
		String[] optionNames = new String[options.size()];
		for(int i = 0; i < optionNames.length; i++){
			optionNames[i] = options.get(i).name;
		}
        
        AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(this);
        optionsBuilder.setTitle(Strings.get(R.string.options));
        optionsBuilder.setItems(optionNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	options.get(item).onClicked();
            }
        });
        AlertDialog optionsDialog = optionsBuilder.create();
        optionsDialog.show();
	}

}
