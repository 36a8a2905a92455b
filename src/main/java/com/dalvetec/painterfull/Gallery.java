/*
 * Acts as the home screen for saved painting projects. It scans the projects folder into the
 * shared static `projects` list and shows the projects either as a swipeable pager of full
 * previews or as a thumbnail grid. It starts the painting activity for new, imported or reopened
 * projects. Each route into painting runs in the same order: set the Camera size, reserve or
 * choose a project name, set `Sketchbook.loadType`, call `Sketchbook.init`, clear `BitmapManager`,
 * then start PainterMain for RETURNING_FROM_MAIN. The `mHandler` message loop rebuilds both
 * adapters from disk on REFRESH, which `onResume`, `delete` and `duplicate` all trigger. `Project`
 * wraps one project folder and its per-project actions, while `launchExportDialog` and the three
 * AsyncTasks write images out, locally or over HTTP.
 */
package com.dalvetec.painterfull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.NewFeaturesDialog;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.ColorPickerDialog;
import com.dalvetec.infinitestudio.color.ColorPickerManager;
import com.dalvetec.infinitestudio.color.ColorPickerView;
import com.dalvetec.infinitestudio.image.ImageCache;
import com.dalvetec.infinitestudio.image.ImageFetcher;
import com.dalvetec.infinitestudio.image.RecyclingImageView;
import com.dalvetec.infinitestudio.sketchbook.AspectRatio;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.brushes.Brush;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.HeadManager;
import com.dalvetec.infinitestudio.sketchbook.cursors.FatFinger;
import com.dalvetec.infinitestudio.sketchbook.cursors.LazyFinger;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.HttpFileUploader;
import com.dalvetec.infinitestudio.utils.HttpUtil;
import com.dalvetec.painter.FullDialog;
import com.dalvetec.painter.PainterImageManager;
import com.dalvetec.painter.PainterImageSearch;
import com.dalvetec.painter.PainterMainView;
import com.dalvetec.painter.PainterNewFeaturesDialog;
import com.dalvetec.painter.PainterOnlineGallery;
import com.dalvetec.painter.brushes.PainterBrushTypes;
import com.dalvetec.painter.brushes.PainterHeadTypes;
import com.dalvetec.painter.paper.PainterPaperTypes;
import com.dalvetec.painter.paper.PaperPicker;
import com.dalvetec.painter.paper.PaperView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps `projects`, `pages`, `res` and `keepBack` static so the static pager adapter, fragments,
 * export dialog and PSD task can reach them without an instance; `getProjects` clears and refills
 * the shared list on every rescan.
 */
public class Gallery extends FragmentActivity {

	public static final int SKETCH_TAG = 2;
	public static final int TILE_TAG = 1;

	/**
	 * Format version that `hasTiles` compares against: a file whose first four bytes hold a lower
	 * number counts as an older file.
	 */
	private static final int CURRENT_VERSION = 4;

	public static final String PROGRESS_KEY = "progress";
	/**
	 * Message codes for `mHandler`. RESTART has no break, so it moves to page 0 and then falls
	 * through into the REFRESH rescan.
	 */
	public static final int RESTART = 0, REFRESH = 1;
	/**
	 * Sent by the View option after the pager has been moved to the chosen project, so the grid
	 * fades out and the pager shows that project.
	 */
	public static final int NAVIGATE_TO_FULLSCREEN = 2;

	/**
	 * Folder name given to ImageCacheParams for the thumbnail cache.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Thumbnail edge and gap from dimension resources; the global layout listener divides the grid
	 * width by their sum to get the column count.
	 */
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private GridAdapter gridAdapter;
	private GridView grid;
	private ImageFetcher mImageFetcher;
	private Button playButton, deleteButton, exportButton, gridButton,
			duplicateButton;

	/**
	 * Request code for PainterMain; `onActivityResult` finishes the gallery when PainterMain
	 * returns RESULT_CANCELED.
	 */
	public static final int RETURNING_FROM_MAIN = 99;

	/**
	 * Request codes for the image sources in the new-project menu; for gallery, camera and web
	 * search the target path is committed under the FILE_PATH preference before the source is
	 * started.
	 */
	public static final int RETURNING_FROM_SETTINGS = 9;
	public static final int RETURNING_IMAGE_FROM_GALLERY = 10;
	public static final int RETURNING_IMAGE_FROM_CAMERA = 11;
	public static final int RETURNING_FROM_FILE_MANAGER = 12;
	public static final int RETURNING_IMAGE_FROM_WEB_SEARCH = 13;

	/**
	 * Positions in the export type spinner, so the order of `R.array.image_save_types` has to
	 * match: 0 PNG, 1 JPEG, 2 PSD.
	 */
	private static final int PNG = 0;
	private static final int JPEG = 1;
	private static final int PSD = 2;

	/**
	 * Whether an export keeps the paper background; set from the export dialog's toggle and read
	 * later by CreatePSDTask on its worker thread.
	 */
	protected static boolean keepBack;
	protected float downMag;
	private int size;

	/**
	 * Static so the static task and fragment code can load the icon drawable; assigned early in
	 * `onCreate`, before any of them run.
	 */
	public static Resources res;
	/**
	 * Shared by Gallery, GridAdapter and the static ProjectFragment, which look projects up by
	 * position; an index is valid only until the next `getProjects` call.
	 */
	static List<Project> projects = new LinkedList<>();
	ProjectPagerAdapter projectPagerAdapter;
	ViewPager projectPager;
	/**
	 * Page count returned by `ProjectPagerAdapter.getCount`; `getProjects` sets it to the size of
	 * `projects` so the two stay equal.
	 */
	private static int pages = 0;

	/**
	 * Extra key set on every PainterMain launch from this screen.
	 */
	public static final String FROM_PM = "from_pm";

	/**
	 * One-shot flag: while it reads true the new-features dialog is shown on create, and it is
	 * then committed as false.
	 */
	public static final String PREF_FEATURES = "PREF_FEATURES_2";

	public static final String PREF_MOVE_TO_STUDIO = "PREF_MOVE_TO_STUDIO";

	/**
	 * Remembers grid versus pager mode across launches; the default true opens in grid mode.
	 */
	public static final String PREF_SHOW_PROJECT_GRID = "PREF_SHOW_PROJECT_GRID";

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resets the shared Main flags before the Painter-specific tables, screen size and
		// preferences below are installed into the shared managers.
		Main.lock = false;
		Main.spen = false;
		Main.amazon = false;
		Main.samsung = false;

		res = getResources();
		com.dalvetec.infinitestudio.Main.res = res;

		Strings.init(this);

		// Installs the Painter brush, paper and head tables; `Sketchbook.init` and
		// `PaperManager.refresh` later read them, so this must come before any project load.
		BrushManager.brushTypes = new PainterBrushTypes();
		PaperManager.paperTypes = new PainterPaperTypes();
		HeadManager.headTypes = new PainterHeadTypes();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int curScreenWidth = dm.widthPixels;
		int curScreenHeight = dm.heightPixels;
		// Screen size and default canvas size both start at the full display; `launchNewDialog`
		// and `createBoundsFromImage` later replace `Camera.w` and `Camera.h` for each new
		// project.
		Camera.screen_w = curScreenWidth;
		Camera.screen_h = curScreenHeight;
		Camera.w = curScreenWidth;
		Camera.h = curScreenHeight;

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		PainterMain.prefs = prefs;

		// FileManager must be set up before `getProjects`, which builds every path from
		// `FileManager.getProjectsPath`.
		FileManager.init(this, "Painter");

		AspectRatio.init(prefs);

		setContentView(R.layout.gallery);

		// Fills `projects` and `pages` before the pager and grid adapters are built on them.
		getProjects();

		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25%

		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.indent);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		// `clearCache` is called on every creation, before any thumbnail is requested, so grid
		// images are read back from the preview_thumb files on disk.
		mImageFetcher.clearCache();

		// Init newbutton
		Button newButton = (Button) findViewById(R.id.new_button);
		// The buttons pop in with staggered start offsets between 100 and 300 ms.
		Animation popIn = AnimationUtils.loadAnimation(this, R.anim.pop_in);
		popIn.setStartOffset(300);
		newButton.startAnimation(popIn);
		setPressAction(newButton, .8f);
		newButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The source menu is rebuilt on each click. Each option carries a fixed order
				// number, and the camera entry is left out when `PainterMain.amazon` is set.
				final List<MenuOption> options = new LinkedList<MenuOption>();
				options.add(new MenuOption(Strings.get(R.string.blank), 0) {
					public void onClicked() {
						launchNewDialog();
					}
				});
				options.add(new MenuOption(Strings.get(R.string.gallery), 1) {
					public void onClicked() {
						// The output path is committed before the picker starts, because
						// `onActivityResult` reads FILE_PATH back and uses it when the picker
						// returns no data URI.
						String extra = FileManager.getNewExtraPath();
						prefs.edit().putString("FILE_PATH", extra).commit();
						Intent intent = new Intent();
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(extra)));
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent,
								RETURNING_IMAGE_FROM_GALLERY);
					}
				});
				// The camera writes to the EXTRA_OUTPUT file, so the RETURNING_IMAGE_FROM_CAMERA
				// branch only needs the stored FILE_PATH to find the picture.
				if (!PainterMain.amazon) {
					options.add(new MenuOption(Strings.get(R.string.camera), 2) {
						public void onClicked() {
							String extra = FileManager.getNewExtraPath();
							prefs.edit().putString("FILE_PATH", extra).commit();
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(extra)));
							startActivityForResult(intent,
									RETURNING_IMAGE_FROM_CAMERA);
						}
					});
				}
				options.add(new MenuOption(Strings.get(R.string.web_search), 3) {
					public void onClicked() {
						// Two routes: with `PainterMain.samsung` the built-in PainterImageSearch
						// runs; otherwise two external component names are tried in turn, and
						// PainterImageSearch is used only when neither resolves.
						if (PainterMain.samsung) {
							prefs.edit()
									.putString("FILE_PATH",
											FileManager.getNewExtraPath())
									.commit();
							Intent intent = new Intent(Gallery.this,
									PainterImageSearch.class);
							startActivityForResult(intent,
									RETURNING_IMAGE_FROM_WEB_SEARCH);
						} else {
							prefs.edit()
									.putString("FILE_PATH",
											FileManager.getNewExtraPath())
									.commit();
							PackageManager pm = getPackageManager();

							ComponentName cn = new ComponentName(
									"com.dalvetec.inspirestream",
									"com.dalvetec.inspirestream.Main");
							ActivityInfo af = null;
							try {
								// `getActivityInfo` throws NameNotFoundException when the
								// component is not installed, and that exception drives the
								// fallback chain below.
								af = pm.getActivityInfo(cn, 0);
							} catch (NameNotFoundException e1) {
								cn = new ComponentName(
										"com.dalvetec.inspirestreamfree",
										"com.dalvetec.inspirestreamfree.Main");
								try {
									af = pm.getActivityInfo(cn, 0);
								} catch (NameNotFoundException e) {
									// Neither component is installed, so the built-in search
									// starts. `af` stays null, so both launch blocks that follow
									// are skipped.
									prefs.edit()
											.putString("FILE_PATH",
													FileManager
															.getNewExtraPath())
											.commit();
									Intent intent = new Intent(Gallery.this,
											PainterImageSearch.class);
									startActivityForResult(intent,
											RETURNING_IMAGE_FROM_WEB_SEARCH);
								}

								// The second component was found. It is launched here and the
								// method returns, so the block below, which is for the first
								// component, does not start another activity.
								Intent intent = new Intent(Intent.ACTION_MAIN,
										null);
								if (af != null) {
									intent.putExtra(
											"icon",
											((BitmapDrawable) res
													.getDrawable(R.drawable.icon))
													.getBitmap());
									// The external search is told to save a JPEG, named by the
									// current date-time, into the extra directory. FILE_PATH is
									// set to that same dir and name so the result branch loads the
									// file from there.
									String dir = FileManager
											.getExtraDirectory();
									intent.putExtra("file_dir", dir);
									String name = FileManager
											.getDateTimeString();
									intent.putExtra("search_request", "");
									intent.putExtra("file_name", name);
									intent.putExtra("file_type",
											CompressFormat.JPEG.name());
									prefs.edit()
											.putString(
													"FILE_PATH",
													dir + File.separator + name)
											.commit();

									intent.putExtra("android.intent.extra.TEXT",
											"search");

									intent.setComponent(cn);
									intent.setFlags(32768);
									startActivityForResult(intent,
											RETURNING_IMAGE_FROM_WEB_SEARCH);
									return;
								}
							}

							// `af` is set here only when the first component resolved, and `cn`
							// still names that component.
							Intent intent = new Intent(Intent.ACTION_MAIN,
									null);
							if (af != null) {
								intent.putExtra(
										"icon",
										((BitmapDrawable) res
												.getDrawable(R.drawable.icon))
												.getBitmap());
								String dir = FileManager.getExtraDirectory();
								intent.putExtra("file_dir", dir);
								String name = FileManager.getDateTimeString();
								intent.putExtra("search_request", "");
								intent.putExtra("file_name", name);
								intent.putExtra("file_type",
										CompressFormat.JPEG.name());
								prefs.edit()
										.putString("FILE_PATH",
												dir + File.separator + name)
										.commit();

								intent.putExtra("android.intent.extra.TEXT",
										"search");

								intent.setComponent(cn);
								intent.setFlags(32768);
								startActivityForResult(intent,
										RETURNING_IMAGE_FROM_WEB_SEARCH);
							}
						}
					}
				});

				// Sorted with MenuOption's own ordering; the dialog's item index is then looked up
				// in the same sorted list, so labels and actions stay paired.
				Collections.sort(options);
				String[] strings = new String[options.size()];
				for (int i = 0; i < strings.length; i++) {
					strings[i] = options.get(i).name;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(Gallery.this);
				builder.setTitle(Strings.get(R.string.options));
				builder.setItems(strings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						options.get(item).onClicked();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}

		});

		// init duplicate
		duplicateButton = (Button) findViewById(R.id.duplicate_button);
		Animation popInDuplicate = AnimationUtils.loadAnimation(this,
				R.anim.pop_in);
		popInDuplicate.setStartOffset(200);
		duplicateButton.startAnimation(popInDuplicate);
		duplicateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// `getSelectedProject` gives null when there are no projects, so each action
				// button does nothing on an empty gallery.
				Project proj = getSelectedProject();
				if (proj != null)
					proj.duplicate();
			}

		});
		setPressAction(duplicateButton, .8f);

		// init play button
		playButton = (Button) findViewById(R.id.play_button);
		Animation popInPlay = AnimationUtils.loadAnimation(this, R.anim.pop_in);
		popInPlay.setStartOffset(100);
		playButton.startAnimation(popInPlay);
		playButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Project proj = getSelectedProject();
				if (proj != null)
					proj.play();
			}

		});
		setPressAction(playButton, .8f);

		// init export button
		exportButton = (Button) findViewById(R.id.export_button);
		Animation popInExport = AnimationUtils.loadAnimation(this,
				R.anim.pop_in);
		popInExport.setStartOffset(200);
		exportButton.startAnimation(popInExport);
		exportButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Project proj = getSelectedProject();
				if (proj != null)
					proj.export();
			}

		});
		setPressAction(exportButton, .8f);

		// init delete button
		deleteButton = (Button) findViewById(R.id.delete_button);
		Animation popInDelete = AnimationUtils.loadAnimation(this,
				R.anim.pop_in);
		popInDelete.setStartOffset(300);
		deleteButton.startAnimation(popInDelete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Project proj = getSelectedProject();
				if (proj != null)
					proj.delete();
			}

		});
		setPressAction(deleteButton, .8f);
		
		// init online
		Button onlineButton = (Button) findViewById(R.id.online_btn);
		onlineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listing fetch runs off the UI thread; RetrieveImagesTask decides in
				// `onPostExecute` which screen to open.
				new RetrieveImagesTask().execute();
			}
		});
		setPressAction(onlineButton, .8f);

		findViewById(R.id.gallery_options);
		
		// Init pager
		projectPagerAdapter = new ProjectPagerAdapter(
				getSupportFragmentManager());
		// The pager is set up before the grid so `getSelectedProject` and the play-button code can
		// read its current item.
		projectPager = (ViewPager) findViewById(R.id.project_pager);
		projectPager.setAdapter(projectPagerAdapter);
		
		// init grid
		gridAdapter = new GridAdapter(this, projects);
		grid = (GridView) findViewById(R.id.grid);

		// Projects still in the old folder are moved on a worker thread behind a non-cancelable
		// progress dialog. The grid adapter is not attached in this branch; the REFRESH sent after
		// the move builds and attaches a fresh one.
		if (new File(FileManager.getFilePath(FileManager.getOldPainterProjectsPath(), "")).exists()) {
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setCancelable(false);
			dialog.setMessage("Moving files to Infinite Studio folder. Please wait...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setIndeterminate(false);
			try {
				// The progress maximum is the file count of the old folder; if counting throws,
				// the dialog keeps its default maximum.
				dialog.setMax(FileManager.getNumberOfFiles(new File(FileManager.getFilePath(FileManager.getOldPainterProjectsPath(), ""))));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			dialog.show();

			// Created on the UI thread so the worker running `moveDirectory` can post progress to
			// it; each message adds its arg1 to the bar.
			final Handler handler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		            dialog.setProgress(dialog.getProgress() + msg.arg1);
		        }
			};

			Runnable runner = new Runnable() {
				public void run() {
					try {
						FileManager.moveDirectory(new File(FileManager.getFilePath(FileManager.getOldPainterProjectsPath(), "")), new File(FileManager.getFilePath(FileManager.getProjectsPath(), "")), handler);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// `mHandler` is only assigned further down in `onCreate`, so a move that
					// finishes first sends no REFRESH; `onResume` sends one in any case.
					if (mHandler != null)
						mHandler.sendEmptyMessage(REFRESH);
					dialog.dismiss();
				}
			};
			new Thread(runner).start();

		} else {
			grid.setAdapter(gridAdapter);
		}

		grid.setOnItemClickListener(new GridView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, // The AdapterView
															// where the click
															// happened
					View arg1, // The view within the AdapterView that was
								// clicked
					int arg2, // The position of the clicked item
					long arg3) {
				// Grid positions line up with `projects` indexes because GridAdapter is built on
				// the same list.
				Project proj = projects.get(arg2);
				proj.options();
			}
		});
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// This listener is used to get the final width of the GridView and then
		// calculate the number of columns and the width of each column. The
		// column width is used to set the height of each view so we get square
		// thumbnails.
		grid.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Runs on every layout pass but computes only once, since the column count
						// is non-zero after `setNumColumns`. Example: width 1080, thumb 200 and
						// spacing 10 give 1080 / 210 = 5 columns by integer division, and a cell
						// height of 1080 / 5 - 10 = 206.
						if (gridAdapter.getNumColumns() == 0) {
							final int numColumns = (int) Math.floor(grid
									.getWidth()
									/ (mImageThumbSize + mImageThumbSpacing)
									/ 1f);
							// A zero-width first layout gives zero columns, so nothing is stored
							// and a later layout pass tries again.
							if (numColumns > 0) {
								final int columnWidth = (grid.getWidth() / numColumns)
										- mImageThumbSpacing;
								gridAdapter.setNumColumns(numColumns);
								gridAdapter.setItemHeight(columnWidth);
							}
						}
					}
				});

		gridButton = (Button) findViewById(R.id.grid_btn);
		gridButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Toggles the mode and commits the choice so the next launch opens the same way.
				if (grid.getVisibility() == View.VISIBLE) {
					hideGrid();
					prefs.edit().putBoolean(PREF_SHOW_PROJECT_GRID, false)
							.commit();
				} else {
					showGrid();
					prefs.edit().putBoolean(PREF_SHOW_PROJECT_GRID, true)
							.commit();
				}
			}

		});
		setPressAction(gridButton, .8f);

		// update the play button for the selected page
		projectPager.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@SuppressWarnings("deprecation")
			public void onPageSelected(int childIndex) {
				// The play button is only updated while the pager is shown, and it is enabled only
				// when the selected project has playback frames.
				if (projectPager.getVisibility() == View.VISIBLE) {
					if (PainterMain.playback) {
						playButton.setVisibility(View.VISIBLE);
					} else {
						playButton.setVisibility(View.INVISIBLE);
					}
					if (projects.get(childIndex).hasPreviews()) {
						playButton.setEnabled(true);
						playButton.setBackgroundResource(R.drawable.play_button);
					} else {
						playButton.setEnabled(false);
						playButton
								.setBackgroundResource(R.drawable.play_not_active);
					}
				}
				Project project = projects.get(childIndex);
			}
		});
		projectPager.setCurrentItem(0);

		// animate the pager
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeIn.setStartOffset(100);
		projectPager.startAnimation(fadeIn);

		// Runs on the UI thread; the `duplicate` worker and the folder-move worker post here
		// instead of touching views themselves.
		mHandler = new Handler() {

			private ProgressDialog progressBar;

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				// No break: RESTART sets page 0 and then runs the REFRESH steps, which read that
				// page back and keep it.
				case (0): {
					projectPager.setCurrentItem(0);
				}

				case (1): {
					// The current page is read before the rescan so the pager can return to the
					// same index.
					int page = projectPager.getCurrentItem();

					getProjects();

					// New adapters replace the old ones instead of being notified, so the pager's
					// fragments and the grid cells are all rebuilt for the rescanned list.
					gridAdapter = new GridAdapter(Gallery.this, projects);
					grid.setAdapter(gridAdapter);

					projectPagerAdapter = new ProjectPagerAdapter(
							getSupportFragmentManager());
					projectPager.setAdapter(projectPagerAdapter);

					// When the list has shrunk past the old page, the pager steps back one page.
					// Example: deleting the last of five projects leaves page 4 with `pages` now
					// 4, so the pager moves to page 3.
					if (page < pages) {
						projectPager.setCurrentItem(page);
					} else {
						page--;
						projectPager.setCurrentItem(page);
					}
					break;
				}

				case (NAVIGATE_TO_FULLSCREEN): {
					// The grid fades out over 400 ms while `hideGrid` brings up the pager, already
					// positioned on the project chosen through View.
					Animation fadeOut = AnimationUtils.loadAnimation(
							Gallery.this, R.anim.fade_out_long);
					fadeOut.setDuration(400);
					grid.startAnimation(fadeOut);

					hideGrid();
					break;
				}

				}
			}
		};

		// Shown once, since the flag is committed as false right after the dialog opens.
		if (prefs.getBoolean(PREF_FEATURES, true)) {
			NewFeaturesDialog newFeatures = new PainterNewFeaturesDialog();
			newFeatures.show(this);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(PREF_FEATURES, false);
			edit.commit();
		}

		// Must run after `playButton` is found, because `updateFromPreferences` sets its
		// visibility.
		updateFromPreferences();

		// Handles an image shared into this activity; when it resolves to a file path, PainterMain
		// opens on top straight away.
		handleShareIn();
		
		if (prefs.getBoolean(PREF_SHOW_PROJECT_GRID, true)) {
			showGrid();
		} else {
			hideGrid();
		}

		if (!PainterMain.playback) {
			playButton.setVisibility(View.INVISIBLE);
		}

		// `onPageSelected` does not fire for the initial page, so the play-button state for
		// project 0 is set here by the same rules.
		if (!Gallery.projects.isEmpty()) {
			if (projectPager.getVisibility() == View.VISIBLE) {
				if (PainterMain.playback)
					playButton.setVisibility(View.VISIBLE);
				if (projects.get(0).hasPreviews()) {
					playButton.setEnabled(true);
					playButton.setBackgroundResource(R.drawable.play_button);
				} else {
					playButton.setEnabled(false);
					playButton.setBackgroundResource(R.drawable.play_not_active);
				}
			}
		}

	}

	/**
	 * Grid mode hides the pager and every per-project button, so actions are reached through the
	 * options dialog of a grid cell; the grid button then shows the pager icon.
	 */
	@SuppressWarnings("deprecation")
	private void showGrid() {
		projectPager.setVisibility(View.GONE);
		duplicateButton.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		exportButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		grid.setVisibility(View.VISIBLE);
		gridButton.setBackgroundResource(R.drawable.pager_button);
	}

	/**
	 * The play button is shown first and then made INVISIBLE when playback is off, which keeps its
	 * space in the layout.
	 */
	@SuppressWarnings("deprecation")
	private void hideGrid() {
		projectPager.setVisibility(View.VISIBLE);
		duplicateButton.setVisibility(View.VISIBLE);
		exportButton.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		grid.setVisibility(View.GONE);
		if (!PainterMain.playback)
			playButton.setVisibility(View.INVISIBLE);
		gridButton.setBackgroundResource(R.drawable.grid_button);
	}
	
	
	/**
	 * Handles only ACTION_SEND with an EXTRA_STREAM. A content URI is resolved through the
	 * MediaStore DATA column and a file URI through its path; any other scheme leaves the path
	 * null and the method returns without opening anything. Errors are printed or swallowed, so a
	 * failed share simply leaves the gallery showing.
	 */
	private void handleShareIn() {
		Intent i = getIntent();
		Bundle b = i.getExtras();
		String action = i.getAction();
		if (b != null && !b.isEmpty()) {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			String iAction = intent.getAction();

			if (Intent.ACTION_SEND.equals(iAction)) {
				if (extras.containsKey(Intent.EXTRA_STREAM)) {
					try {
						Uri uri = (Uri) extras
								.getParcelable(Intent.EXTRA_STREAM);
						String fileToSendIntent = null;

						// Resolve the shared stream to a file path
						try {
							Uri sharedUri = (Uri) b
									.getParcelable(Intent.EXTRA_STREAM);

							String[] filePathColumn = { MediaStore.Images.Media.DATA };
							String filePath = null;
							// `getScheme` is null for a URI without a scheme; the exception that
							// follows is caught below and the share is ignored.
							String uriString = sharedUri.getScheme();
							if (uriString.equals(ContentResolver.SCHEME_CONTENT)) {
								Cursor cursor = getContentResolver().query(
										sharedUri, filePathColumn, null, null,
										null);
								cursor.moveToFirst();
								int columnIndex = cursor
										.getColumnIndex(filePathColumn[0]);
								filePath = cursor.getString(columnIndex);
								cursor.close();
							} else if (uriString
									.equals(ContentResolver.SCHEME_FILE)) {
								filePath = sharedUri.getPath();
							}
							fileToSendIntent = filePath;

						} catch (Exception e) {
							e.printStackTrace();
						}

						String f = fileToSendIntent;
						if (f == null) {
							return;
						}
						// Same steps as the other image imports: the image size becomes the canvas
						// size, a fresh numbered folder is reserved, and Sketchbook is initialised
						// with loadType 1 before PainterMain starts.
						Sketchbook.loadType = 1;
						PainterImageManager.imageUri = f;

						createBoundsFromImage(f);
						setProjectName(getNewProjectName());
						Sketchbook.init(prefs);
						BitmapManager.clearAll();

						Intent i2 = new Intent(this, PainterMain.class);
						i2.putExtra(FROM_PM, true);
						startActivityForResult(i2, RETURNING_FROM_MAIN);
					} catch (Exception e) {
					}
				} else if (extras.containsKey(Intent.EXTRA_TEXT)) {
				}
			}
		}
	}

	/**
	 * Asks for canvas size and paper, then starts PainterMain on a blank project. The size limit
	 * is the larger of 2048 and the longest screen side, for example 2048 on a 1080 by 1920 screen
	 * and 2560 on a 1440 by 2560 screen.
	 */
	public void launchNewDialog() {
		final int max = Math.max(2048,
				Math.max(Camera.screen_w, Camera.screen_h));

		AlertDialog.Builder builder = new AlertDialog.Builder(Gallery.this);

		TableLayout items = (TableLayout) getLayoutInflater().inflate(R.layout.new_project, null);

		final EditText width = (EditText) items.findViewById(R.id.width_edit);
		final EditText height = (EditText) items.findViewById(R.id.height_edit);
		
		// Only the upper limit is applied while typing: a value above `max` is replaced in the
		// field by `max`. The full clamp to 1..max is done again when OK is pressed.
		width.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				int w = 1;
				try {
					w = Integer.valueOf(width.getText().toString());
				} catch (NumberFormatException e) {
				}
				if (w < 1) {
					w = 1;
				}
				if (w > max) {
					width.setText(max + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		height.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				int h = 1;
				try {
					h = Integer.valueOf(height.getText().toString());
				} catch (NumberFormatException e) {
				}
				if (h < 1) {
					h = 1;
				}
				if (h > max) {
					height.setText(max + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		width.setEnabled(true);
		height.setEnabled(true);

		// The fields start at the screen size, which never exceeds `max`.
		width.setText(Camera.screen_w + "");
		height.setText(Camera.screen_h + "");

		final PaperView paperButton = (PaperView) items.findViewById(R.id.paper_btn);
		paperButton.setResource(
				PaperManager.paperTypes
						.getPaperResource(0),
				true);
		paperButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperPicker.show(Gallery.this, new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface arg0) {
						paperButton.setResource(PaperManager.paperTypes
								.getPaperResource(PaperManager.paper), true);
					}
				});
			}
		});
		
		// Each new-project dialog resets the paper to index 0 on a white background, matching the
		// preview already set on the paper button.
		PaperManager.paper = 0;
		PainterMainView.background = Color.WHITE;
		PaperManager.refresh();
		
		final TableRow colorRow = (TableRow) items.findViewById(R.id.back_color_row);
		final Button colorButton = (Button) items.findViewById(R.id.color_btn);
		
		// The toggle starts from `PaperManager.colorize`, which is kept between dialogs; switching
		// it on shows the background colour row and redraws the paper preview.
		ToggleButton colorPaper = (ToggleButton) items.findViewById(R.id.color_paper_toggle);
		colorPaper.setChecked(PaperManager.colorize);
		colorPaper.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				PaperManager.colorize = arg1;
				PaperManager.refresh();
				paperButton.setResource(PaperManager.paperTypes.getPaperResource(PaperManager.paper), true);
				if (arg1) {
					colorRow.setVisibility(View.VISIBLE);
					colorButton.setBackgroundColor(PainterMainView.background);
				} else {
					colorRow.setVisibility(View.GONE);
				}
			}
		});
		
		if (PaperManager.colorize) {
			colorRow.setVisibility(View.VISIBLE);
		} else {
			colorRow.setVisibility(View.GONE);
		}
		
		colorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// `colorChanging` only updates the background value and the swatch while dragging;
				// `colorChanged` also refreshes the paper, so the preview is redrawn once per
				// final pick.
				ColorPickerDialog picker = new ColorPickerDialog(Gallery.this);
				picker.show();
				picker.setListener(new ColorPickerView.OnColorChangeListener() {
					@Override
					public void colorChanged(int color) {
						PainterMainView.background = color;
						colorButton.setBackgroundColor(color);
						PaperManager.refresh();
						paperButton.setResource(PaperManager.paperTypes.getPaperResource(PaperManager.paper), true);
					}

					@Override
					public void colorChanging(int color) {
						PainterMainView.background = color;
						colorButton.setBackgroundColor(color);
					}
				});
				picker.update(PainterMainView.background);
			}
		});
		
		colorButton.setBackgroundColor(PainterMainView.background);
		
		// A parse failure on the width skips the height parse as well, so both stay 1 before the
		// clamp to 1..max. `AspectRatio.refreshRect` then picks up the new `Camera.w` and
		// `Camera.h`.
		builder.setPositiveButton(Strings.get(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int w = 1;
        		int h = 1;
        		
        		try {
        			w = Integer.valueOf(width.getText().toString());
        			h = Integer.valueOf(height.getText().toString());
        		} catch (NumberFormatException e) {
        		}
        		
        		if (w < 1)
        			w = 1;
        		if (h < 1)
        			h = 1;
        		if (w > max)
        			w = max;
        		if (h > max)
        			h = max;
        		
        		Camera.w = w;
        		Camera.h = h;

        		AspectRatio.refreshRect();

        		dialog.dismiss();

        		setProjectName(getNewProjectName());
        		// Blank projects use loadType 0 and a fixed file name; the numbered folder was
        		// already created by `getNewProjectName`.
        		PainterMain.fileName = "test";
        		Sketchbook.loadType = 0;
        		Sketchbook.init(prefs);
        		BitmapManager.clearAll();

        		Intent i = new Intent(Gallery.this, PainterMain.class);
        		i.putExtra("from_pm", true);
        		startActivityForResult(i, RETURNING_FROM_MAIN);
            }
        });

		builder.setView(items);
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Follows the pager's current item even while the grid is showing; returns null only when
	 * there are no projects.
	 */
	protected Project getSelectedProject() {
		return projects.isEmpty() ? null : projects.get(projectPager
				.getCurrentItem());
	}

	@SuppressWarnings("unused")
	private void fadeOut(final View v) {
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(500);
		fadeOut.setAnimationListener(new AlphaAnimation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});
		v.postDelayed(new Runnable() {

			@Override
			public void run() {
				v.startAnimation(fadeOut);
			}
		}, 2000);
	}

	/**
	 * A folder under the projects path counts as a project only if it holds a file ending in
	 * `.painter2`; the first such file becomes the project file and any others are ignored. Every
	 * project is typed PROJECT_ONE, and `pages` is set to the count for the pager.
	 */
	private void getProjects() {
		projects.clear();
		List<String> dirs = FileManager.getDirectories(FileManager.getProjectsPath());
		for (String p : dirs) {
			String[] files = FileManager.getFiles(FileManager.getProjectsPath()+File.separator+p, false);
			for (String s : files) {
				if (s.endsWith(".painter2")) {
					Project project = new Project(p, s, Project.PROJECT_ONE);
					projects.add(project);
					break;
				}
			}
		}
		Gallery.pages = projects.size();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Settings results reload preferences, PainterMain results finish or refresh, and every
		// image-source result is ignored when it comes back cancelled.
		if (requestCode == RETURNING_FROM_SETTINGS) {
			updateFromPreferences();
		} else if (requestCode == RETURNING_FROM_MAIN) {
			// A cancelled PainterMain closes the gallery too. Otherwise the edited project's
			// cached thumbnail is purged, so the REFRESH from `onResume` shows the new one.
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				if (projectPager != null) {
					String projectName = prefs.getString("PREF_PROJECT_NAME", null);
					if (projectName != null) {
						mImageFetcher.purge(FileManager.getFilePath(FileManager.getProjectsPath() + File.separator + projectName, "preview_thumb"));
					}
					projectPager.setCurrentItem(0);
				}
			}
		} else if (resultCode != RESULT_CANCELED) {
			if (requestCode == RETURNING_IMAGE_FROM_GALLERY) {
				String f = prefs.getString("FILE_PATH", null);

				File temp = new File(f);

				Uri targetUri = data.getData();

				File file = null;
				// With no URI back, the file the picker was asked to write to is used; a URI that
				// resolves to no path leaves `file` null and nothing opens.
				if (targetUri == null || targetUri.toString().length() == 0) {
					// no uri returned, use the requested output file
					Uri targetUri2 = Uri.fromFile(temp);
					file = temp;
				} else {
					String selectedImagePath = getPath(targetUri);
					if (selectedImagePath == null
							|| selectedImagePath.toString().length() == 0) {

					} else {
						file = new File(selectedImagePath);
					}
				}

				if (file != null) {
					PainterImageManager.imageUri = file.getPath();
					f = PainterImageManager.imageUri;
					Debugger.print("image is: " + f);
					Sketchbook.loadType = 1;

					createBoundsFromImage(f);
					setProjectName(getNewProjectName());
					Sketchbook.init(prefs);
					BitmapManager.clearAll();

					Intent i = new Intent(this, PainterMain.class);
					i.putExtra(FROM_PM, true);
					startActivityForResult(i, RETURNING_FROM_MAIN);
				}

			} else if (requestCode == RETURNING_IMAGE_FROM_CAMERA) {
				String f = prefs.getString("FILE_PATH", null);
				if (f != null) {
					Sketchbook.loadType = 1;
					PainterImageManager.imageUri = f;

					createBoundsFromImage(f);
					setProjectName(getNewProjectName());
					Sketchbook.init(prefs);
					BitmapManager.clearAll();

					Intent i = new Intent(this, PainterMain.class);
					i.putExtra(FROM_PM, true);
					startActivityForResult(i, RETURNING_FROM_MAIN);
				}
			} else if (requestCode == RETURNING_FROM_FILE_MANAGER) {
				// The file-manager result is only shown as a toast of its path.
				Uri targetUri = data.getData();
				String f = getPath(targetUri);

				if (f != null) {
					Toast.makeText(Gallery.this, f, Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == RETURNING_IMAGE_FROM_WEB_SEARCH) {
				String f = prefs.getString("FILE_PATH", null);
				if (f != null) {
					Sketchbook.loadType = 1;
					PainterImageManager.imageUri = f;

					createBoundsFromImage(f);
					setProjectName(getNewProjectName());
					Sketchbook.init(prefs);
					BitmapManager.clearAll();

					Intent i = new Intent(this, PainterMain.class);
					i.putExtra(FROM_PM, true);
					startActivityForResult(i, RETURNING_FROM_MAIN);
				}
			}
		}
	}

	/**
	 * Decodes only the image header, so no pixels are allocated; the canvas takes the image's own
	 * size, for example 4000 by 3000 for a 4000 by 3000 photo. If the file cannot be decoded the
	 * sizes are not positive, and the screen size is used instead.
	 */
	private void createBoundsFromImage(String f) {
		// Read only the image dimensions
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f, ops);

		Camera.w = ops.outWidth;
		Camera.h = ops.outHeight;

		if (Camera.w <= 0 || Camera.h <= 0) {
			Camera.w = Camera.screen_w;
			Camera.h = Camera.screen_h;
		}

		AspectRatio.refreshRect();
	}

	/**
	 * Shrinks the view toward its centre to the given scale on touch down and springs it back with
	 * a 4x overshoot on up, cancel or outside; fillAfter keeps it shrunk while the finger stays
	 * down. Returning false leaves the view's own click handling running.
	 */
	public static void setPressAction(View view, float to) {
		DecelerateInterpolator decelerator = new DecelerateInterpolator();
		OvershootInterpolator overshooter = new OvershootInterpolator(4);

		final ScaleAnimation scaleIn = new ScaleAnimation(1.0f, to, 1.0f, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleIn.setInterpolator(decelerator);
		scaleIn.setFillAfter(true);
		scaleIn.setDuration(100);

		final ScaleAnimation scaleOut = new ScaleAnimation(to, 1.0f, to, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleOut.setInterpolator(overshooter);
		scaleOut.setFillBefore(true);
		scaleOut.setDuration(100);

		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.startAnimation(scaleIn);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					view.startAnimation(scaleOut);
				}
				return false;
			}
		});
	}

	// Creates and returns the first free numbered project directory
	public static String getNewProjectName() {
		String filename = "";
		boolean done = false;
		int i = 0;
		// Tries 0, 1, 2 and so on; with folders 0 and 1 present it creates and returns 2. Because
		// the folder is created here, each call reserves a name even if nothing is saved into it,
		// and numbers freed by deletion are reused.
		while (!done) {
			filename = i + "";
			if (!FileManager.fileExists(FileManager.getProjectsPath(), filename)) {
				done = true;
				FileManager.createDirectory(FileManager.getProjectsPath(), filename);
			}
			i++;
		}
		return filename;
	}
	
	/**
	 * Every return to the gallery, including from PainterMain, rescans the disk through REFRESH;
	 * `mHandler` is null only before `onCreate` assigns it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mHandler != null)
			mHandler.sendEmptyMessage(REFRESH);
	}

	/**
	 * Copies the stored cursor and colour-picker settings into their static holders, using the
	 * defaults shown, sets `Brush.TRAIL` to 4000, and applies the playback setting to the play
	 * button. Called on create and after the settings screen returns.
	 */
	private void updateFromPreferences() {
		Strings.init(this);

		ColorPickerManager.type = prefs.getInt("PREF_COLOR_PICKER_TYPE",
				2);

		FatFinger.active = prefs.getBoolean("PREF_FAT_ACTIVE", false);
		FatFinger.fatMag = prefs.getInt("PREF_FAT_MAG", 100);
		FatFinger.angleOffset = prefs.getInt("PREF_FAT_ANGLE", 0);

		LazyFinger.active = prefs.getBoolean("PREF_LAZY_ACTIVE",
				false);
		LazyFinger.radius = prefs.getInt("PREF_LAZY_MAG", 40);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Brush.TRAIL = 4000;

		int curScreenWidth = dm.widthPixels;
		int curScreenHeight = dm.heightPixels;

		PainterMain.playback = prefs.getBoolean("PREF_PLAYBACK_PROJECT", true);
		if (PainterMain.playback)
			playButton.setVisibility(View.VISIBLE);
		else
			playButton.setVisibility(View.INVISIBLE);

	}

	/**
	 * Looks the URI up in the MediaStore DATA column; when the query gives no cursor, the URI's
	 * own path is returned instead.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else
			return uri.getPath();
	}

	/**
	 * Writes the name both to preferences, where `onActivityResult` reads it back to purge the
	 * thumbnail, and to `PainterMain.projectName` for the editor.
	 */
	private void setProjectName(String s) {
		prefs.edit().putString("PREF_PROJECT_NAME", s)
				.commit();
		PainterMain.projectName = s;
	}

	/**
	 * Set in `onCreate`; posting to it is how Project actions and background threads ask for a
	 * rescan or navigation.
	 */
	private Handler mHandler;

	/**
	 * Backs the thumbnail grid with one square RecyclingImageView per project, loading each image
	 * through `mImageFetcher`. Cell height comes from `setItemHeight`, which the layout listener
	 * in `onCreate` calls once the column width is known.
	 */
	private class GridAdapter extends android.widget.BaseAdapter {
		private final Context mContext;
		public List<Project> listImages;

		public GridAdapter(Context context, List<Project> listImages) {
			mContext = context;
			this.listImages = listImages;
			mImageViewLayoutParams = new GridView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		/**
		 * Number of projects in the list.
		 */
		public int getCount() {
			return listImages.size();
		}

		public Object getItem(int position) {
			return listImages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() {
			return 1;
		}

		public int getItemViewType(int position) {
			return 0;
		}

		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ImageView imageView;
			// Reuses the recycled view when one is given; its layout params are replaced only when
			// the cell height has changed since the view was set up.
			if (convertView == null) {
				imageView = new RecyclingImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(mImageViewLayoutParams);
			} else {
				imageView = (ImageView) convertView;
			}
			if (imageView.getLayoutParams().height != mItemHeight)
				imageView.setLayoutParams(mImageViewLayoutParams);

			Project imageBean = listImages.get(position);

			String preview = imageBean.getPreviewLocation();
			File previewFile = new File(preview);

			// If the project has no preview file but a bitmap can be decoded, that bitmap is
			// written as a full-quality PNG named preview, so later passes skip this step.
			if (!previewFile.exists()) {
				Bitmap bitmap = imageBean.getBitmap();
				if (bitmap != null) {
					String fileName = FileManager.getFilePath(
							FileManager.getProjectsPath() + File.separator + imageBean.loc, "preview");
					CompressFormat compressor = Bitmap.CompressFormat.PNG;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					bitmap.compress(compressor, 100, bytes);

					try {
						FileOutputStream fileOut = new FileOutputStream(
								fileName);
						fileOut.write(bytes.toByteArray());
						fileOut.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Thumbnails sit next to the preview with a `_thumb` suffix; a missing one is written
			// from the same bitmap before loading, so the fetcher always reads a file path. This
			// preview_thumb path is also the key purged after a project is edited or deleted.
			String thumb = preview + "_thumb";

			File thumbFile = new File(thumb);
			if (thumbFile.exists()) {
				mImageFetcher.loadImage(thumb, imageView, true);
			} else {
				Bitmap bitmap = imageBean.getBitmap();
				if (bitmap != null) {
					String fileName = thumb;
					CompressFormat compressor = Bitmap.CompressFormat.PNG;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					bitmap.compress(compressor, 100, bytes);

					try {
						FileOutputStream fileOut = new FileOutputStream(
								fileName);
						fileOut.write(bytes.toByteArray());
						fileOut.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				mImageFetcher.loadImage(thumb, imageView, true);
			}

			return imageView;
		}

		private int mItemHeight = 0;
		private int mActionBarHeight = 0;
		private LayoutParams mImageViewLayoutParams;

		/**
		 * Returns early when the height is unchanged, since the rest rebuilds the layout params,
		 * resizes fetched images and redraws every cell.
		 */
		public void setItemHeight(int height) {
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams = new GridView.LayoutParams(
					LayoutParams.MATCH_PARENT, mItemHeight);
			mImageFetcher.setImageSize(height);
			notifyDataSetChanged();
		}

		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}

		private int mNumColumns = 0;
	}

	/**
	 * Reads the first four bytes of the named .painter file as a big-endian int and reports files
	 * older than CURRENT_VERSION. Example: bytes 00 00 00 03 give version 3, so the result is
	 * true; a missing stream or an empty file gives false.
	 */
	public static boolean hasTiles(String name) throws IOException {

		if (name == null) {
			return false;
		}
		FileInputStream fileIn;

		// The .painter extension is appended unless the name already ends with it.
		fileIn = FileManager.getFileInputStream("", name + (name.endsWith(".painter") ? "" : ".painter"));

		if (fileIn == null) {
			return false;
		}

		BufferedInputStream buf = new BufferedInputStream(fileIn);
		FileChannel channel = fileIn.getChannel();
		long size = channel.size();

		ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);

		int b = buf.read();
		buffer.put((byte) b);
		if (b == -1) {
			return false;
		}

		for (int i = 1; i < 4; i++) {
			buffer.put((byte) buf.read());
		}
		buffer.rewind();
		int versionNumber = buffer.getInt();

		buf.close();
		fileIn.close();

		return versionNumber < CURRENT_VERSION;
	}

	public static Bitmap loadThumb(String name, String file) throws IOException {
		return null;
	}

	public static Bitmap loadPreview(String name, String file) throws IOException {
		return null;
	}

	public static boolean hasPreview(String name, String file) throws IOException {
		return false;
	}

	/**
	 * Saves the optional background and every layer of the selected sketchbook as PNG files, posts
	 * them in one multipart request, and reads a name back from the response. It then offers a
	 * share link to the resulting PSD. Progress runs below 50 while layers are saved, reaches 60
	 * once the body is sent, and 100 when the server answers 200.
	 */
	private static class CreatePSDTask extends AsyncTask<Object, Integer, Void> {

		private final Activity activity;

		CreatePSDTask(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Boundary written before each multipart part and, with a trailing `--`, once more at the
		 * end of the body.
		 */
		String HTTP_FIELD_BOUNDARY = "==================================";
		/**
		 * Both URLs are built on the `painter.server` system property, falling back to the
		 * built-in default host.
		 */
		String FORM_TARGET_URL = System.getProperty("painter.server", "http://www.painter-server.example") + "/painter/psd/psd_creator.php";
		String PSD_TARGET_URL = System.getProperty("painter.server", "http://www.painter-server.example") + "/painter/psd/";
		

		/**
		 * Codes sent from `doInBackground` to `pHandler`, which only changes the dialog text.
		 */
		private static final int PREPARING_LAYER = 0;
		private static final int UPLOADING_LAYERS = 1;
		private static final int GENERATING_PSD = 2;
		private static final int DOWNLOADING_PSD = 3;

		private ProgressDialog dialog;
		Handler pHandler;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(activity);
			dialog.setMessage(Strings.get(R.string.preparing) + "...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setIndeterminate(false);
			dialog.setProgress(0);
			dialog.setCancelable(false);
			dialog.show();

			// Built in `onPreExecute`, so it is bound to the UI thread and `doInBackground` can
			// change the dialog text through it.
			pHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case (PREPARING_LAYER): {
						int i = msg.arg1;
						dialog.setMessage(Strings.get(R.string.preparing_layer) + " " + i + "...");
						break;
					}
					case (UPLOADING_LAYERS): {
						dialog.setMessage(Strings.get(R.string.sending_layers) + "...");
						break;
					}
					case (GENERATING_PSD): {
						dialog.setMessage(Strings.get(R.string.generating_psd) + "...");
						break;
					}
					case (DOWNLOADING_PSD): {
						break;
					}
					}
				}
			};

		}

		@Override
		protected Void doInBackground(Object... arg0) {
			List<String> files = new LinkedList<>();
			Bitmap myImage;
			String fileType;
			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.PNG;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			String name;

			// The background is made by painting `PaperManager.paperPaint` across a `Camera.w` by
			// `Camera.h` bitmap, and it is uploaded first.
			if (keepBack) {
				myImage = Bitmap.createBitmap(Camera.w, Camera.h,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(myImage);
				canvas.drawPaint(PaperManager.paperPaint);
				name = "background";
				fileType = "";
				compressor = Bitmap.CompressFormat.PNG;
				ByteArrayOutputStream byts = new ByteArrayOutputStream();
				myImage.compress(compressor, 100, byts);
				files.add(FileManager.save(FileManager.getExtraPath(), name + fileType,
						byts.toByteArray()));
			}

			int layers = Sketchbook.getSelected().layers.size();
			for (int i = 0; i < layers; i++) {
				// Maps layer i to a percentage below 50; with three layers the bar shows 12, 25
				// and 37, because the float result is truncated.
				publishProgress((int) ((((float) (i + 1)) / (layers + 1)) * 50));
				Message msg = pHandler.obtainMessage(PREPARING_LAYER);
				msg.arg1 = i + 1;
				pHandler.sendMessage(msg);
				myImage = Sketchbook.getSelected().getLayer(i);
				name = "layer" + i;
				fileType = "";
				compressor = Bitmap.CompressFormat.PNG;
				ByteArrayOutputStream byts = new ByteArrayOutputStream();
				myImage.compress(compressor, 100, byts);
				files.add(FileManager.save(FileManager.getExtraPath(), name
						+ fileType, byts.toByteArray()));
			}

			publishProgress(50);
			try {
				int maxBufferSize = 1 * 1024 * 1024;
				
				URL url = new URL(FORM_TARGET_URL);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + HTTP_FIELD_BOUNDARY);
				DataOutputStream dataOS = new DataOutputStream(
						conn.getOutputStream());
				// The first part is a plain submit field; each saved file then follows as an
				// `upload[]` part with type image/png.
				dataOS.writeBytes(HttpUtil.getRequestParameter(
						HTTP_FIELD_BOUNDARY, "submit", "submit"));

				
				for (int i = 0; i < files.size(); i++) {
					// Upload the file
					pHandler.sendEmptyMessage(UPLOADING_LAYERS);
					Debugger.print(files.get(i));
					File fileToUpload = new File(files.get(i));

					dataOS.writeBytes("--" + HTTP_FIELD_BOUNDARY + "\r\n");
					dataOS.writeBytes("Content-Disposition: form-data; name=\"upload[]\"; filename=\""
							+ fileToUpload.getAbsoluteFile() + "\";\r\n");
					dataOS.writeBytes("Content-Type: image/png\r\n");
					dataOS.writeBytes("\r\n");
					
					// Read file
					FileInputStream fileInputStream = new FileInputStream(
							fileToUpload);
					// Each file is read in chunks of at most 1 MiB, sized by the stream's
					// available count.
					int bytesAvailable = fileInputStream.available();
					int bufferSize = Math.min(bytesAvailable, maxBufferSize);
					byte[] buffer = new byte[bufferSize];
					int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					while (bytesRead > 0) {
						dataOS.write(buffer, 0, bufferSize);
						bytesAvailable = fileInputStream.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					}
					dataOS.writeBytes("\r\n");
				}
				dataOS.writeBytes("--" + HTTP_FIELD_BOUNDARY + "--\r\n");
				dataOS.writeBytes("\r\n");

				publishProgress(60);
				pHandler.sendEmptyMessage(GENERATING_PSD);
				
				// Send it for processing and wait for response
				int responseCode = conn.getResponseCode();

				// Any status other than 200 is only logged; the dialog is still dismissed in
				// `onPostExecute`.
				if (responseCode != 200) {
					Log.i("LOG", String.format(
							"Received the response code %d from the URL %s",
							responseCode, url));
					return null;
				}

				publishProgress(100);
				pHandler.sendEmptyMessage(DOWNLOADING_PSD );
				
				// Read the bytes
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] bytes2 = new byte[1024];

				int bytesRead2;
				while ((bytesRead2 = is.read(bytes2)) != -1) {
					baos.write(bytes2, 0, bytesRead2);
				}

				byte[] bytesReceived = baos.toByteArray();
				baos.close();
				is.close();

				// The response body is taken as the PSD name on the server and appended to
				// PSD_TARGET_URL to form the link.
				String response = new String(bytesReceived);
				String psdURL = response;
				conn.disconnect();
				
				Debugger.print(psdURL);
				
				String psd = PSD_TARGET_URL + psdURL;
				
				// The link is wrapped in a URLSpan inside the email text, and the email intent
				// goes out through a chooser.
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(Strings.get(R.string.psd_info) + ": ");
				int start = builder.length();
				builder.append(psd);
				int end = builder.length();
				URLSpan patternSyntaxSpan = new URLSpan(psd);
				builder.setSpan(patternSyntaxSpan, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{ "" });
				i.putExtra(Intent.EXTRA_SUBJECT, "Infinite Painter PSD");
				i.putExtra(Intent.EXTRA_TEXT, builder);
				
				activity.startActivity(Intent.createChooser(i, Strings.get(R.string.select_application)));
				
				return null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			dialog.setProgress(progress[0]);
		}

		/**
		 * Any exception from `dismiss` is swallowed, so the task ends without error.
		 */
		protected void onPostExecute(Void unused) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Uploads one bitmap as a full-quality JPEG to the uploader path on the `painter.server` host
	 * behind a wait dialog; an error is only logged, and the confirmation toast is shown either
	 * way.
	 */
	class SendImageTask extends AsyncTask<Bitmap, Void, Void> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(Gallery.this, null,
					Strings.get(R.string.please_wait));
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Bitmap... bitmaps) {
			Bitmap image = bitmaps[0];

			try {

				Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				image.compress(compressor, 100, bytes);

				String myserver = System.getProperty("painter.server", "http://www.painter-server.example") + "/uploader.php";
				HttpFileUploader htfu = new HttpFileUploader(myserver, "",
						"test");
				htfu.doStart(new ByteArrayInputStream(bytes.toByteArray()), "-");

			} catch (Exception e) {
				Debugger.print("Error Readingfile", e.toString());
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void v) {
			Debugger.print("Closing");
			dialog.dismiss();
			Toast.makeText(Gallery.this, R.string.online_submit_toast,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Looks for an external viewer under two component names, fetches the uploads listing, saves
	 * it as uploads.json in the extra folder, and starts the viewer with that path. `hasInspire`
	 * is set only just before that start. If neither viewer is installed, or the fetch fails,
	 * `onPostExecute` opens PainterOnlineGallery instead.
	 */
	class RetrieveImagesTask extends AsyncTask<Void, Void, Void> {

		private Exception exception;
		ProgressDialog dialog;
		
		private boolean hasInspire;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(Gallery.this, null,
					Strings.get(R.string.please_wait));
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... voids) {

			PackageManager pm = getPackageManager();

			ComponentName cn = new ComponentName(
					"com.dalvetec.inspirestream",
					"com.dalvetec.inspirestream.Main");

			ActivityInfo af = null;
			try {
				af = pm.getActivityInfo(cn, 0);
			} catch (NameNotFoundException e1) {
				cn = new ComponentName("com.dalvetec.inspirestreamfree",
						"com.dalvetec.inspirestreamfree.Main");

				try {
					af = pm.getActivityInfo(cn, 0);
				} catch (NameNotFoundException e) {
				}

				// Reached only when the first name failed; if the second resolved, the listing is
				// fetched and the viewer started here, and the method returns.
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				if (af != null) {
					try {
						URL url = new URL(System.getProperty("painter.server", "http://www.painter-server.example") + "/listImages.php");
						URLConnection connection = url.openConnection();
						StringBuilder builder = new StringBuilder();
						BufferedReader reader = new BufferedReader(
								new java.io.InputStreamReader(
										connection.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null) {
							// `readLine` drops line breaks, so the saved JSON is the response
							// joined onto one line.
							builder.append(line);
						}
						String json = builder.toString();

						FileManager.fileExists(FileManager.getExtraPath(),
								"uploads.json");
						String fileName = FileManager.getFilePath(FileManager.getExtraPath(),
								"uploads.json");
						File file = new File(fileName);
						if (!file.exists()) {
							file.createNewFile();
						}
						FileOutputStream fo = new FileOutputStream(file);
						FileWriter writer = new FileWriter(fo.getFD());
						BufferedWriter buf = new BufferedWriter(writer);
						buf.write(json);
						buf.flush();
						writer.flush();
						fo.flush();

						intent.putExtra(
								"icon",
								((BitmapDrawable) res
										.getDrawable(R.drawable.icon))
										.getBitmap());
						intent.putExtra("images_location", fileName);
						intent.putExtra("title", "Infinite Painter Uploads");
						intent.putExtra("android.intent.extra.TEXT", "view");

						intent.setComponent(cn);

						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						hasInspire = true;
						startActivity(intent);
						return null;
					} catch (MalformedURLException e) {
						e.printStackTrace();
						return null;
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			}

			// `af` is set here only when the first component resolved.
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			if (af != null) {

				try {
					URL url = new URL(System.getProperty("painter.server", "http://www.painter-server.example") + "/listImages.php");
					URLConnection connection = url.openConnection();
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new java.io.InputStreamReader(
									connection.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					System.out.println("Builder string => " + builder.toString());
					String json = builder.toString();

					FileManager.fileExists(FileManager.getExtraPath(), "uploads.json");
					String fileName = FileManager.getFilePath(FileManager.getExtraPath(),
							"uploads.json");
					File file = new File(fileName);
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream fo = new FileOutputStream(file);
					FileWriter writer = new FileWriter(fo.getFD());
					BufferedWriter buf = new BufferedWriter(writer);
					buf.write(json);
					buf.flush();
					writer.flush();
					fo.flush();

					intent.putExtra(
							"icon",
							((BitmapDrawable) res.getDrawable(R.drawable.icon))
									.getBitmap());
					intent.putExtra("images_location", fileName);
					intent.putExtra("title", "Infinite Painter Uploads");
					intent.putExtra("android.intent.extra.TEXT", "view");

					intent.setComponent(cn);

					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					hasInspire = true;
					startActivity(intent);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void v) {
			Debugger.print("Closing");
			dialog.dismiss();
			if (!hasInspire) {
				Intent i = new Intent(Gallery.this, PainterOnlineGallery.class);
				startActivity(i);
			}
		}

	}

	/**
	 * Creates a fresh ProjectFragment for each page and passes only its index; the fragment reads
	 * the project from the static `projects` list. The page count comes from the static `pages`,
	 * so `getProjects` updates both together.
	 */
	public static class ProjectPagerAdapter extends FragmentStatePagerAdapter {

		public ProjectPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = new ProjectFragment();
			Bundle args = new Bundle();
			args.putInt(ProjectFragment.ARG_OBJECT, i);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return pages;
		}

	}

	public static class ProjectFragment extends Fragment {

		public static final String ARG_OBJECT = "object";

		private View rootView = null;

		/**
		 * Binds this page's image view to its Project so `play` draws frames into it, and shows
		 * the text view in place of a missing preview bitmap.
		 */
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.project_page,
					container, false);

			Bundle args = getArguments();

			final ImageView imageView = (ImageView) rootView
					.findViewById(R.id.image_view);
			setPressAction(imageView, .99f);

			int i = args.getInt(ARG_OBJECT);

			final Project project = projects.get(i);
			project.imageView = imageView;

			Bitmap bitmap = project.getBitmap();
			TextView textView = (TextView) rootView.findViewById(R.id.text_view);
			if (bitmap == null) {
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
			imageView.setImageBitmap(bitmap);
			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					project.options();
				}

			});
			return rootView;
		}

	}

	/**
	 * One project folder under the projects path, named by `loc`, with `file` as its project file;
	 * its playback frames are listed once, when the object is built.
	 */
	class Project {

		/**
		 * `getProjects` assigns only PROJECT_ONE; `getBitmap` and `open` branch on the type.
		 */
		public static final int PROJECT_OLD = 0;
		public static final int PROJECT_TILES = 1;
		public static final int PROJECT_ONE = 2;

		private String loc, file;
		private int type;

		public ImageView imageView;

		List<String> playbacks = new LinkedList<>();
		Handler playbackHandler;

		public Project(String l, String f, int type) {
			loc = l;
			file = f;
			this.type = type;
			// oldest frame first (getFiles2 lists the newest first)
			String[] ps = FileManager.getFiles2(FileManager.getProjectsPath()+File.separator+loc+File.separator+"Playback", true);
			for (String s : ps) {
				playbacks.add(0, s);
			}

			// Steps through the playback frames, then shows the preview again
			playbackHandler = new Handler() {
				public void handleMessage(Message msg) {
					// `msg.what` carries the frame index; each frame queues the next one 50 ms
					// later, and after the last frame -1 is queued to restore the preview. With
					// three frames the sequence is 0, 1, 2, -1, about 150 ms of playback.
					int index = msg.what;
					if (index == -1) {
						imageView.setImageBitmap(getBitmap());
					} else {
						Bitmap playback = BitmapFactory.decodeFile(playbacks.get(index));
						if (playback != null && imageView != null) {
							imageView.setImageBitmap(playback);
						} else {
							Debugger.print("Null bitmap");
						}
						index++;
						if (index > playbacks.size() - 1) {
							index = -1;
						}
						playbackHandler.sendEmptyMessageDelayed(index, 50);
					}
				}
			};

		}

		public String getPreviewLocation() {
			return FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+loc, "preview");
		}

		/**
		 * The switch cases follow the order of the items array, so the two must be changed
		 * together.
		 */
		public void options() {

			CharSequence[] items = {
					Strings.get(R.string.open),
					Strings.get(R.string.view),
					Strings.get(R.string.duplicate),
					Strings.get(R.string.export),
					Strings.get(R.string.upload),
					Strings.get(R.string.delete) };

			AlertDialog.Builder builder = new AlertDialog.Builder(Gallery.this);

			builder.setTitle(Strings.get(R.string.options));

			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case (0): {
						open();
						break;
					}
					case (1): {
						// View moves the pager to this project, then NAVIGATE_TO_FULLSCREEN fades
						// the grid out and shows the pager.
						projectPager.setCurrentItem(projects.indexOf(Project.this),
								true);
						mHandler.sendEmptyMessage(NAVIGATE_TO_FULLSCREEN);
						break;
					}
					case (2): {
						duplicate();
						break;
					}
					case (3): {
						export();
						break;
					}
					case (4): {
						upload();
						break;
					}
					case (5): {
						delete();
						break;
					}
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

		/**
		 * Asks for confirmation first, then sends the decoded preview bitmap through
		 * SendImageTask.
		 */
		public void upload() {
			AlertDialog.Builder alert = new AlertDialog.Builder(Gallery.this);
			alert.setMessage(Strings.get(R.string.upload_prompt));
			alert.setPositiveButton(Strings.get(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Bitmap preview = getBitmap();
							new SendImageTask().execute(preview);
						}
					});
			alert.setNegativeButton(Strings.get(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			alert.show();
		}

		public boolean hasPreviews() {
			return !playbacks.isEmpty();
		}

		/**
		 * Starts the frame loop at index 0; a project without frames does nothing.
		 */
		public void play() {
			if (hasPreviews()) {
				playbackHandler.sendEmptyMessage(0);
			}
		}

		/**
		 * Points PainterMain at this project so that `launchExportDialog`, seeing a Gallery
		 * activity, loads the project with PAINTER_ONE before exporting.
		 */
		public void export() {
			PainterMain.projectName = loc;
			PainterMain.fileName = file;
			launchExportDialog(Gallery.this);
		}

		/**
		 * Reserves a new numbered folder on the UI thread, then copies the source folder on a
		 * worker thread. The worker sends RESTART, which falls through to REFRESH and rescans the
		 * disk, so the copy appears as its own project and the pager lands on page 0.
		 */
		public void duplicate() {
			final ProgressDialog dialog = ProgressDialog.show(Gallery.this, null, Strings.get(R.string.please_wait));

			final String copy = getNewProjectName();
			final File sourceLocation = new File(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+loc, ""));
			final File targetLocation = new File(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+copy, ""));
			final Project newProject = new Project(copy, file, type);
			
			Runnable runner = new Runnable() {
				@Override
				public void run() {
					try {
						FileManager.copyDirectory(sourceLocation, targetLocation);
						int i = projectPager.getCurrentItem();
						projects.add(i, newProject);
						mHandler.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}

			};
			Thread thread = new Thread(runner);
			thread.start();
			
		}

		/**
		 * For PROJECT_ONE the folder's preview file is decoded again on every call, so each caller
		 * gets a new bitmap.
		 */
		public Bitmap getBitmap() {
			Bitmap bitmap = null;
			if (type == PROJECT_ONE) {
				bitmap = BitmapFactory.decodeStream(FileManager.getFile(FileManager.getProjectsPath()+File.separator+loc, "preview"));
			} else if (type == PROJECT_TILES) {
				try {
					if (Gallery.hasPreview(loc, file)) {
						bitmap = Gallery.loadThumb(loc, file);
					}
				} catch (Exception e) {
				}
			}
			return bitmap;
		}

		/**
		 * Loading runs on a worker thread behind a non-cancelable spinner. The project name, file
		 * and load type are set before `Sketchbook.init` reads them, and PainterMain starts only
		 * after `init` returns.
		 */
		public void open() {
			final ProgressDialog pd = ProgressDialog.show(Gallery.this, Strings.get(R.string.loading), Strings.get(R.string.loading_project), true, false);
			pd.show();
			Runnable runner = new Runnable() {
				public void run() {
					if (type == PROJECT_ONE) {
						setProjectName(loc);
						PainterMain.fileName = file;
						Sketchbook.loadType = Sketchbook.PAINTER_ONE;
						Sketchbook.init(prefs);
						pd.dismiss();

						BitmapManager.clearAll();

						Intent i = new Intent(Gallery.this, PainterMain.class);
						i.putExtra("from_pm", true);
						startActivityForResult(i, RETURNING_FROM_MAIN);

					} else {
						convertAndOpen();
						pd.dismiss();

						BitmapManager.clearAll();

						Intent i = new Intent(Gallery.this, PainterMain.class);
						i.putExtra("from_pm", true);
						startActivityForResult(i, RETURNING_FROM_MAIN);
					}
				}
			};
			Thread thread = new Thread(runner);
			thread.start();
		}

		public void convertAndOpen() {
			
		}

		/**
		 * After confirmation, removes the whole project folder and purges its cached thumbnail, so
		 * a later project given the same number does not show the old image; REFRESH then rescans.
		 */
		public void delete() {

			AlertDialog.Builder alert = new AlertDialog.Builder(Gallery.this);
			alert.setMessage(Strings.get(R.string.delete_project));
			alert.setPositiveButton(Strings.get(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							FileManager.delete(FileManager.getProjectsPath()+File.separator+loc, "");
							mImageFetcher.purge(FileManager.getFilePath(FileManager.getProjectsPath()+File.separator+loc, "preview_thumb"));
							
							mHandler.sendEmptyMessage(REFRESH);
						}
					});
			alert.setNegativeButton(Strings.get(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			alert.show();

		}

	}

	// Shared with PainterMain's "export image": from Gallery the project is loaded first, in
	// PainterMain the open sketchbook is exported
	public static void launchExportDialog(final Activity activity) {
		
		// Lets the user pick a name and format, writes the export into the export folder, and
		// offers it through a share chooser; PSD goes to CreatePSDTask after a second
		// confirmation.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		TableLayout items = (TableLayout) activity.getLayoutInflater().inflate(R.layout.export, null);

		final EditText nameEdit = (EditText) items.findViewById(R.id.edit_name);
		// Starts with the first free untitled name for PNG, without the extension.
		nameEdit.setText(getNewImageName(getSuffix(PNG), false));

		final TableRow backRow = (TableRow) items.findViewById(R.id.back_row);
		final ToggleButton backToggle = (ToggleButton) items.findViewById(R.id.back_toggle);

		final Spinner typeSpinner = (Spinner) items.findViewById(R.id.type_spinner);
		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(activity,
				R.array.image_save_types, android.R.layout.simple_spinner_item);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				int type = arg2;
				// While `PainterMain.lock` is set, only JPEG is allowed: any other pick shows
				// FullDialog and forces the spinner back to JPEG, which fires this listener again.
				if (PainterMain.lock && type != JPEG) {
					FullDialog.show(activity);
					typeSpinner.setSelection(JPEG);
				}
				// The name is regenerated for the new suffix only while it still starts with the
				// untitled string, so a name the user typed is kept.
				if (nameEdit.getText().toString().startsWith(Strings.get(R.string.untitled))) {
					nameEdit.setText(getNewImageName(getSuffix(type), false));
				}
				// The background toggle is offered for PNG and PSD; JPEG always keeps the
				// background.
				if (arg2 == PNG) {
					backRow.setVisibility(View.VISIBLE);
				} else if (arg2 == PSD) {
					backRow.setVisibility(View.VISIBLE);
				} else {
					backRow.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		typeSpinner.setSelection(PNG);

		builder.setView(items);
		builder.setPositiveButton(Strings.get(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
            	String name = nameEdit.getText().toString();
            	int type = typeSpinner.getSelectedItemPosition();
            	// Read here and read again when the PSD prompt is accepted, so CreatePSDTask sees
            	// the current toggle state.
            	keepBack = backToggle.isChecked();
            	
            	// From the gallery no sketchbook is loaded yet, so the project named by
            	// `PainterMain.projectName` and `fileName` is loaded first; PainterMain already
            	// has its sketchbook open.
            	if (activity instanceof Gallery) {
            		Sketchbook.loadType = Sketchbook.PAINTER_ONE;
            		Sketchbook.init(PainterMain.prefs);
            	}
            	
            	if (type == JPEG) {
            		// A JPEG always includes the background, since `getExport` is passed true
            		// whatever the toggle says.
            		Bitmap myImage = Sketchbook.getSelected().getExport(true, false);
        			String fileType = ".jpg";
        			CompressFormat compressor = Bitmap.CompressFormat.JPEG;
        			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        			myImage.compress(compressor, 100, bytes);
        			String fileName = FileManager.save(
        					FileManager.getExportPath(), name + fileType, bytes.toByteArray());
        			// The saved file is registered with the media gallery and then shared through
        			// a chooser with a file URI built from the same export path and name.
        			FileManager.updateGallery(activity, fileName);
        			Intent share = new Intent(Intent.ACTION_SEND);
        			share.setType("image/jpeg");
        			Uri uri = Uri.fromFile(new File(FileManager.getFilePath(
        					FileManager.getExportPath(), name + fileType)));
        			share.putExtra(Intent.EXTRA_STREAM, uri);
        			activity.startActivity(Intent.createChooser(share, Strings.get(R.string.share)));
            	} else if (type == PSD) {
            		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            		alert.setMessage(Strings.get(R.string.psd_prompt));
            		alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							keepBack = backToggle.isChecked();
							new CreatePSDTask(activity).execute();
                        }
            		});
            		
            		alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int whichButton) {
            				dialog.dismiss();
            			}
            		});
            		
            		alert.show();
            	} else {
            		Bitmap myImage = Sketchbook.getSelected().getExport(keepBack, true);
        			String fileType = ".png";
        			CompressFormat compressor = Bitmap.CompressFormat.PNG;
        			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        			myImage.compress(compressor, 100, bytes);
        			String fileName = FileManager.save(
        					FileManager.getExportPath(), name + fileType, bytes.toByteArray());
        			FileManager.updateGallery(activity, fileName);
        			Intent share = new Intent(Intent.ACTION_SEND);
        			share.setType("image/png");
        			Uri uri = Uri.fromFile(new File(FileManager.getFilePath(
        					FileManager.getExportPath(), name + fileType)));
        			share.putExtra(Intent.EXTRA_STREAM, uri);
        			activity.startActivity(Intent.createChooser(share, Strings.get(R.string.share)));
            	}
        		dialog.dismiss();
            }
        });
		
		builder.setNegativeButton(Strings.get(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

		builder.setCancelable(true);
		builder.show();
	}
	
	/**
	 * Any type other than JPEG or PSD, PNG included, gives `.png`.
	 */
	protected static String getSuffix(int type) {
		String suffix = ".png";
		if (type == JPEG) {
			suffix = ".jpg";
		} else if (type == PSD) {
			suffix = ".psd";
		}
		return suffix;
	}
	
	/**
	 * Tries the untitled string, then the same string with 1, 2 and so on appended, until no file
	 * with that suffix exists in the export folder. Example: if the plain name with .png exists
	 * but the one ending in 1 does not, the one ending in 1 is returned, with or without the
	 * suffix as `returnSuffix` asks.
	 */
	private static CharSequence getNewImageName(String suffix, boolean returnSuffix) {
		String s = "";
		boolean done = false;
		int i = 0;
		while (!done) {
			String shortName = Strings.get(R.string.untitled) + ((i==0)?"":i);
			String filename = shortName + suffix;
			if (!FileManager.fileExists(FileManager.getExportPath(), filename)) {
				done = true;
				s = returnSuffix?filename:shortName;
			}
			i++;
		}
		return s;
	}
	
}
