/*
 * Base drawing activity. onCreate loads resources and preferences, reads the project name, stores
 * the screen size in Camera, initialises paper and aspect ratio, and sets the layout. It then
 * builds a static Handler that other code uses to post HandlerTags messages. Subclasses customise
 * it through the hooks getMainControls, getLayout, setup, handleMessageCall and back, which return
 * defaults or do nothing here. Volume, back and express keys are consumed on key-down and handled
 * on key-up. onPause saves the current layer when a project name is set and the activity is not
 * exiting.
 */
package com.dalvetec.infinitestudio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dalvetec.infinitestudio.settings.WacomSetup;
import com.dalvetec.infinitestudio.sketchbook.AspectRatio;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.Sketchbook;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;

public class Main extends Activity {

	/**
	 * Raw key codes for the stylus tablet's express keys; 84 and 82 have the same values as the
	 * platform's search and menu key codes.
	 */
	public static final int WACOM_EXPRESS_KEY_DOWN = 84;
	public static final int WACOM_EXPRESS_KEY_UP = 82;
    public static final int SETTINGS = 8;
    public static final String PREF_WACOM_SETUP = "PREF_WACOM_SETUP";
	public static final String PREF_PROJECT_NAME = "PREF_PROJECT_NAME";
    
    public static boolean playback = false;
    public static boolean lock = false;

	public static boolean spen = false;
	public static boolean amazon = false;
	public static boolean samsung = false;
	
	public static String fileName;
	public static Resources res;
	
	public MainView view;
	public MainControls controls;
	public boolean vibrateOn;
	
	/**
	 * Static so code outside this activity can post messages; each new instance replaces it.
	 */
	public static Handler handler;
	
	public static SharedPreferences prefs;
	public static String projectName;
	
	
	public TextView zoom;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Main.res = getResources();
		Strings.init(this);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Null when the preference is unset, in which case onPause skips saving.
		projectName = prefs.getString(PREF_PROJECT_NAME, null);
		
		FileManager.init(this,"Tester");
		
		// Gets the screen sizes
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Stores the pixel size before PaperManager.refresh and AspectRatio.init run.
		Camera.screen_w = width;
		Camera.screen_h = height;
			
		//Init paper measurements
		PaperManager.refresh();

		AspectRatio.init(prefs);

		controls = getMainControls();
		
		final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		setContentView(getLayout());
		setup();
		
		// Created after setContentView and setup; handles messages on the thread that ran
		// onCreate.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HandlerTags.CLOSE: // Closes the application
					Main.this.finish();
					break;
				case HandlerTags.LIGHT_VIBRATE:
					// Vibrates for 25 ms only when vibrateOn is true.
					if(vibrateOn){
						vibrator.vibrate(25);
					}
					break;
				case HandlerTags.INVALIDATE:
					// postInvalidate can be called from any thread, so the redraw is safe to
					// request from here.
					if(view != null) view.postInvalidate();
					break;
				case HandlerTags.SHOW_ZOOM:
					if(zoom != null){
						zoom.setText((String)msg.obj);
						// Fades in only from GONE; if the view is already shown, only the text
						// changes. The view stays INVISIBLE until the animation starts so it does
						// not flash at full opacity.
						if(zoom.getVisibility() == View.GONE ){
							zoom.setVisibility(View.INVISIBLE);
							AlphaAnimation fadeOut = new AlphaAnimation(0, 1);
							fadeOut.setDuration(200);
							fadeOut.setAnimationListener(new Animation.AnimationListener() {							
								@Override
								public void onAnimationStart(Animation animation) {
									zoom.setVisibility(View.VISIBLE);
								}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {}
							});
							zoom.startAnimation(fadeOut);
						}
					}
					break;
				case HandlerTags.HIDE_ZOOM:
					// Fades out over 600 ms and sets GONE at the end, which lets the next
					// SHOW_ZOOM fade in again.
					if(zoom != null && zoom.getVisibility() != View.GONE){
						AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
						fadeOut.setDuration(600);
						fadeOut.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								zoom.setVisibility(View.GONE);
							}
						});
						zoom.startAnimation(fadeOut);
					}
					break;
				}
				// Every message, including those handled above, is also passed to the subclass
				// hook.
				handleMessageCall(msg);
			}
		};
	}

	public Class getWacomSetupClass() {
		return WacomSetup.class;
	}

	public void setup() {}
	
	public MainControls getMainControls() {
		return new MainControls();
	}

	public void updateFromPreferences() {}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Setting exiting skips the pause-time save.
		if(projectName != null && !exiting){
			if(BitmapManager.currentLayerInMemory())
				Sketchbook.pauseSave();
		}
	}

	public boolean exiting = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_BACK:
		case WACOM_EXPRESS_KEY_UP:
		case WACOM_EXPRESS_KEY_DOWN:
			// Consuming these keys on key-down stops their default actions, such as the volume
			// change or back navigation, so that onKeyUp can handle them.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			controls.handleVolumeUp(MainView.volumeMode);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			controls.handleVolumeDown(MainView.volumeMode);
			return true;
		case WACOM_EXPRESS_KEY_UP:
			// When WacomSetup.isAsterix is true, both express keys act like volume keys in
			// expressKeysMode. Otherwise the _UP key sends MENU_PRESSED and the _DOWN key does
			// nothing.
			if(WacomSetup.isAsterix())
				controls.handleVolumeUp(MainView.expressKeysMode);
			else
				handler.sendEmptyMessage(HandlerTags.MENU_PRESSED);
			return true;
		case WACOM_EXPRESS_KEY_DOWN:
			if(WacomSetup.isAsterix())
				controls.handleVolumeDown(MainView.expressKeysMode);
			return true;
		case KeyEvent.KEYCODE_BACK:
			// If back() returns false, launchExitOptions saves the project and finishes.
			if(!back()){
				launchExitOptions();
			}
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
	
	public void handleMessageCall(Message msg) {}
	
	public int getLayout(){
		return R.layout.main;
	}
	
	public void launchExitOptions() {
		saveProject();
		finish();
	}

	public void saveProject() {
		Sketchbook.saveProject2(projectName);
	}
	
	/**
	 * Calls a custom back handler
	 * @return true if the back event was handled, false to save and exit
	 */
	public boolean back(){
		return false;
	}
	
}
