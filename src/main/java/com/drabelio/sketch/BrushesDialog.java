/*
 * Builds the brush picker: show wires a folder button and a grid of brush previews inside a host
 * view, fills the static folder list with fixed built-in brush ids, restores the last folder from
 * shared preferences and shows its brushes through ListBeanAdapter. Tapping a grid cell records
 * the brush in BrushManager, rebuilds the paint and brush objects, keeps a soft eraser wrapper if
 * one was active, and opens the brush settings dialog. BrushFolder and ResourceBean write and read
 * a binary folder file of big-endian ints: version, count, then per brush a type and either an id
 * or a length-prefixed location. All state is static, so show must run before setGrid, save or the
 * handler, since it sets the context, grid view, prefs and folder list.
 */
package com.drabelio.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetec.painterfull.R;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.miscellaneous.SoftEraser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class BrushesDialog {
	/**
	 * Written as the first int of every folder file; load reads it and discards it.
	 */
	private static final int BRUSH_FOLDER_VERSION = 0;
	/**
	 * Preference key holding the display name of the folder last picked from the folder dialog.
	 */
	private static final String PREF_LAST_FOLDER_2 = "PREF_LAST_FOLDER_2";
	/**
	 * Folder names are resolved once when the class loads; the saved preference holds this text,
	 * so show finds the saved folder only if the resolved text matches exactly.
	 */
	private static final String DEFAULT = Strings.get(R.string.folder_default);
	private static final String CALLIGRAPHY = Strings.get(R.string.folder_calligraphy);
	private static final String PENCILS = Strings.get(R.string.folder_pencils);
	private static final String TEXTURES = Strings.get(R.string.folder_textures);
	private static final String SHAPES = Strings.get(R.string.folder_shapes);
	private static final String DECO = Strings.get(R.string.folder_deco);
	private static final String OLD_SCHOOL = Strings.get(R.string.folder_old_school);
	
	static Activity activity;
	
	private static Context context;
	private static GridView listViewImages;
	private static ListBeanAdapter adapter;
	/**
	 * Kept in step with the adapter's list so a grid click position can be mapped back to its
	 * bean.
	 */
	private static List<Object> beanList;
	private static CustomStrokeView strokeView;
	static SharedPreferences prefs;
	
	/**
	 * Order matters: show falls back to index 0, maps Default and Pencils to indices 0 and 1, and
	 * the folder dialog maps its item index straight into this list.
	 */
	static List<BrushFolder> folders = new LinkedList<BrushFolder>();
	private static BrushFolder selected = null;
	
	/**
	 * Static, so it keeps its value between show calls; it is only cleared when the saved folder
	 * is found but holds no bean for the current brush.
	 */
	protected static ResourceBean selectedBean;
	
	/**
	 * root must contain the folders button and the grid; brushSettings is handed to BrushDialog
	 * each time a brush is tapped.
	 */
	public static void show(Activity host, View v, View root, ViewGroup brushSettings){
		context = host.getBaseContext();
		activity = host;
						
		// Created on the thread that calls show, so UPDATE messages rebuild the grid for the
		// selected folder on that thread.
		handler = new Handler(){  
			@Override  
			public void handleMessage(Message msg){
				switch (msg.what) {
				case UPDATE:
					setGrid(selected);
					break;
				}
				
		    }
		};
		
		final View items = root;
		
		final Button foldersButton = (Button)items.findViewById(R.id.folders);
		foldersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Names are listed in folders order, so the dialog's item index picks the same
				// folder back out with folders.get(item).
				final CharSequence[] folderNames = new CharSequence[folders.size()];
				for(int i = 0; i < folders.size(); i++){
					folderNames[i] = folders.get(i).name;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(Strings.get(R.string.options));
				//Select the options
				builder.setItems(folderNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {					
						BrushFolder folder = folders.get(item);
						foldersButton.setText(""+folder.name);
						setGrid(folder);
						// Stores the folder name so the next show call reopens this folder; prefs
						// is set further down in show, before any click can arrive.
						prefs.edit().putString(PREF_LAST_FOLDER_2, folder.name).commit();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}			  
		});
				
		listViewImages = (GridView)items.findViewById(R.id.grid);
		listViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes beanList, which setGrid replaces together with the adapter, so the
				// two always describe the same cells.
				ResourceBean imageBean = (ResourceBean) beanList.get(pos);
				//Set the initial brush
				selectedBean = imageBean;
				//Save the settings of the previous brush to the preferences
				BrushManager.savePrevBrushSettings(BrushManager.type);
				
				//Custom brushes are referenced by their location
				if(imageBean.loc != null){
					// Non-built-in brushes are identified by type 100 plus custom_2, which holds
					// the full location, including the Downloaded prefix for online brushes.
					BrushManager.type = 100;
					BrushManager.custom_2 = imageBean.getFullLocation();
				}else{
					// Each pencil id 200 to 208 stores its own flow value, falling from 200 at id
					// 200 to 15 at id 208; tapping id 204, for example, stores 85. The value is
					// committed before the brush is rebuilt below.
					if(imageBean.brushId == 200){
						prefs.edit().putInt("PREF_BRUSH_FLOW_PENCIL", 200).commit();
					}else if(imageBean.brushId == 201){
						prefs.edit().putInt("PREF_BRUSH_FLOW_PENCIL", 148).commit();
					}else if(imageBean.brushId == 202){
						prefs.edit().putInt("PREF_BRUSH_FLOW_PENCIL", 120).commit();
					}else if(imageBean.brushId == 203){
						prefs.edit().putInt("PREF_BRUSH_FLOW_PENCIL", 100).commit();
					}else if(imageBean.brushId == 204){
						prefs.edit().putInt("PREF_BRUSH_FLOW_PENCIL", 85).commit();
					}else if(imageBean.brushId == 205){
						prefs.edit().putInt("PREF_BRUSH_FLOW_PENCIL", 61).commit();
					}else if(imageBean.brushId == 206){
						prefs.edit().putInt("PREF_BRUSH_FLOW_PENCIL", 47).commit();
					}else if(imageBean.brushId == 207){
						prefs.edit().putInt("PREF_BRUSH_FLOW_PENCIL", 28).commit();
					}else if(imageBean.brushId == 208){
						prefs.edit().putInt("PREF_BRUSH_FLOW_PENCIL", 15).commit();
					}					
					BrushManager.type = imageBean.brushId;
				}
				
				//Keep erasing with the new brush if the eraser was active
				if(Symmetry.brush != null && Symmetry.brush.type == BrushManager.SOFT_ERASER){		 
					PaintManager.create();
					BrushManager.create();
					BrushManager.brush = new SoftEraser(BrushManager.brush);
					Symmetry.init();
				}else{
					PaintManager.create();
					BrushManager.create();
					Symmetry.init();
				}
				com.drabelio.sketch.BrushDialog.show(host, BrushManager.brush, brushSettings);
				
				// Redraws the cells so getView moves the selected background onto the tapped
				// brush.
				listViewImages.invalidateViews();
			}
		});	
		
		// The folder list is rebuilt before the saved folder name is looked up in it.
		getFolders(items);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    // On first use no name is stored, so the Default folder is opened.
	    String lastFolderName = prefs.getString(PREF_LAST_FOLDER_2, DEFAULT);
	    if(lastFolderName != null){
	    	foldersButton.setText(lastFolderName);
	    }
	    BrushFolder lastFolder = null;
	    for(BrushFolder folder : folders){
	    	if(folder.name.compareTo(lastFolderName) == 0){
	    		lastFolder = folder;
	    		break;
	    	}
	    }
	    ResourceBean bean = null;
	    if(lastFolder != null){	   	     
	    	// Looks for the current brush inside the saved folder: built-in beans match on
	    	// brushId, others on their full location.
	    	for(ResourceBean b : lastFolder.brushes){
	    		if(b.type == ResourceBean.DEFAULT){
	    			if(BrushManager.type == b.brushId){
	    				bean = b;
	    				break;
	    			}
	    		}else{
	    			if(BrushManager.custom_2 != null && b.loc != null && BrushManager.custom_2.compareTo(b.getFullLocation()) == 0){
	    				bean = b;	    				
	    				break;
	    			}
	    		}
	    	}
	    	// bean may be null here when the current brush is not in the saved folder; the search
	    	// below then scans every folder.
	    	selectedBean = bean;
	    	selected = lastFolder;
	    }
	    
	    if(selectedBean == null){
	    	// Fallback when the saved folder did not yield a bean: the folder is taken from
	    	// wherever the current brush is found.
	    	ResourceBean beanFound = getCurrentBean();
	    	if(beanFound != null){
	    		selectedBean = beanFound;
	    		selected = getCurrentFolder(selectedBean);
	    	}
	    }
	    
	    // pos is the grid folder's index; when no folder was selected, the first folder is used
	    // and pos stays 0.
	    int pos = 0;
	    if(selected != null){
	    	pos = folders.indexOf(selected);
	    }else{
	    	selected = folders.get(0);
	    }
	    
	    // getFolders builds new folder objects on every call, so a folder kept in selected from an
	    // earlier show call is not in the list and indexOf gives -1; Default and Pencils are then
	    // mapped back to their fixed positions by name.
	    if(pos == -1){
	    	if(selected.name.compareTo(DEFAULT) == 0)
	    		pos = 0;
	    	else if(selected.name.compareTo(PENCILS) == 0)
	    		pos = 1;
	    }
	    
	    // Any position outside the folders list falls back to the first folder.
	    if(pos < 0 || pos >= folders.size()){
	    	pos = 0;
	    }
	    
		setGrid(folders.get(pos));
	}
	
	/**
	 * Scans the folders in order and returns the first bean matching the current brush, or null if
	 * none does.
	 */
	private static ResourceBean getCurrentBean(){
		for(BrushFolder f : folders){
			for(ResourceBean b : f.brushes){
				if(b.type == ResourceBean.DEFAULT){
	    			if(BrushManager.type == b.brushId){
	    				return b;
	    			}
	    		}else{
	    			// This compares against loc rather than getFullLocation, so for downloaded
	    			// brushes it matches only if custom_2 holds the bare name; it also requires
	    			// type CUSTOM, unlike the lookup in show.
	    			if(BrushManager.custom_2 != null && b.loc != null && BrushManager.custom_2.compareTo(b.loc) == 0 && BrushManager.type == BrushManager.CUSTOM){
	    				return b;	    				
	    			}
	    		}
			}
		}
		return null;
	}
	
	/**
	 * List.contains relies on equals, which ResourceBean does not override here, so this finds the
	 * first folder holding that exact bean object.
	 */
	private static BrushFolder getCurrentFolder(ResourceBean bean){
		for(BrushFolder f : folders){
			if(f.brushes.contains(bean)){
				return f;
			}
		}
		return null;
	}
	
	/**
	 * Every folder except Default and Pencils, compared by name; with the folders built in
	 * getFolders that leaves Calligraphy, Textures, Shapes, Deco and Old School, and only these
	 * are written by save.
	 */
	private static List<BrushFolder> getCustomFolders(){
		List<BrushFolder> customFolders = new LinkedList<BrushFolder>();
		for(BrushFolder folder : folders){
			if(folder.name.compareTo(DEFAULT) != 0
				&& folder.name.compareTo(PENCILS) != 0){
				customFolders.add(folder);
			}
		}
		return customFolders;
	}
	
	/**
	 * Clears and rebuilds the seven built-in folders; the order of the add calls sets both the
	 * folder order and the order of cells in each grid.
	 */
	private static void getFolders(View v){
		folders.clear();
		
		BrushFolder defaultFolder = new BrushFolder(DEFAULT);
		List<Integer> defaultBrushes = new LinkedList<Integer>();
		defaultBrushes.add(500);
		defaultBrushes.add(0);
		defaultBrushes.add(37);
		defaultBrushes.add(501);
		defaultBrushes.add(22);
		defaultBrushes.add(36);
		defaultBrushes.add(510);
		defaultBrushes.add(509);
		defaultBrushes.add(39);
		defaultBrushes.add(31);
		defaultBrushes.add(35);
		defaultBrushes.add(50);
		defaultBrushes.add(38);
		defaultBrushes.add(6);
		defaultBrushes.add(23);
		defaultBrushes.add(1);
		defaultBrushes.add(30);
		defaultBrushes.add(21);
		defaultBrushes.add(32);
		defaultBrushes.add(13);
		defaultBrushes.add(2);
		defaultBrushes.add(3);
		defaultBrushes.add(4);
		defaultBrushes.add(5);
		defaultBrushes.add(33);
		defaultBrushes.add(34);
		defaultBrushes.add(280);
		defaultBrushes.add(281);
		defaultBrushes.add(282);
		defaultBrushes.add(283);
		defaultBrushes.add(284);
		defaultBrushes.add(285);
			
		// Each id becomes a DEFAULT bean whose preview resource comes from ImageManager.getHeadId;
		// add drops a repeated brushId.
		for(Object id : defaultBrushes){
			ResourceBean b = new ResourceBean(ResourceBean.DEFAULT);
			b.brushId = (Integer)id;
			b.id = ImageManager.getHeadId(b.brushId);
			defaultFolder.add(b);
		}
		folders.add(defaultFolder);		
		
		BrushFolder pencils = new BrushFolder(PENCILS);
		List<Integer> pencilsBrushes = new LinkedList<Integer>();
		// Same ids, in the same order, as the pencil flow values set when a cell is tapped.
		pencilsBrushes.add(200);
		pencilsBrushes.add(201);
		pencilsBrushes.add(202);
		pencilsBrushes.add(203);
		pencilsBrushes.add(204);
		pencilsBrushes.add(205);
		pencilsBrushes.add(206);
		pencilsBrushes.add(207);
		pencilsBrushes.add(208);
		for(Object id : pencilsBrushes){
			ResourceBean b = new ResourceBean(ResourceBean.DEFAULT);
			b.brushId = (Integer)id;
			b.id = ImageManager.getHeadId(b.brushId);
			pencils.add(b);
		}
		folders.add(pencils);
		
		BrushFolder calligraphy = new BrushFolder(CALLIGRAPHY);
		List<Integer> calligraphyBrushes = new LinkedList<Integer>();
		calligraphyBrushes.add(220);
		calligraphyBrushes.add(221);
		calligraphyBrushes.add(222);
		calligraphyBrushes.add(223);
		calligraphyBrushes.add(224);
		calligraphyBrushes.add(225);
		calligraphyBrushes.add(226);
		calligraphyBrushes.add(227);
		calligraphyBrushes.add(228);
		calligraphyBrushes.add(229);
		for(Object id : calligraphyBrushes){
			ResourceBean b = new ResourceBean(ResourceBean.DEFAULT);
			b.brushId = (Integer)id;
			b.id = ImageManager.getHeadId(b.brushId);
			calligraphy.add(b);
		}
		folders.add(calligraphy);
		
		BrushFolder textures = new BrushFolder(TEXTURES);
		List<Integer> textureBrushes = new LinkedList<Integer>();
		textureBrushes.add(400);
		textureBrushes.add(401);
		textureBrushes.add(402);
		textureBrushes.add(403);
		textureBrushes.add(404);
		textureBrushes.add(405);
		textureBrushes.add(406);
		textureBrushes.add(407);
		textureBrushes.add(408);
		textureBrushes.add(409);
		textureBrushes.add(410);
		textureBrushes.add(411);
		textureBrushes.add(412);
		textureBrushes.add(413);
		textureBrushes.add(414);
		textureBrushes.add(415);
		textureBrushes.add(416);
		textureBrushes.add(417);
		textureBrushes.add(418);
		textureBrushes.add(419);
		for(Object id : textureBrushes){
			ResourceBean b = new ResourceBean(ResourceBean.DEFAULT);
			b.brushId = (Integer)id;
			b.id = ImageManager.getHeadId(b.brushId);
			textures.add(b);
		}
		folders.add(textures);
		
		BrushFolder shapes = new BrushFolder(SHAPES);
		List<Integer> shapesBrushes = new LinkedList<Integer>();
		shapesBrushes.add(301);
		shapesBrushes.add(302);
		shapesBrushes.add(315);
		shapesBrushes.add(316);
		shapesBrushes.add(327);
		shapesBrushes.add(328);
		shapesBrushes.add(322);
		shapesBrushes.add(323);
		shapesBrushes.add(306);
		shapesBrushes.add(307);
		shapesBrushes.add(317);
		shapesBrushes.add(318);
		shapesBrushes.add(324);
		shapesBrushes.add(325);
		shapesBrushes.add(309);
		shapesBrushes.add(310);
		shapesBrushes.add(313);
		shapesBrushes.add(314);
		shapesBrushes.add(320);
		shapesBrushes.add(304);
		shapesBrushes.add(305);
		shapesBrushes.add(308);		
		shapesBrushes.add(319);
		shapesBrushes.add(300);
		shapesBrushes.add(303);
		shapesBrushes.add(321);
		shapesBrushes.add(326);
		shapesBrushes.add(311);
		shapesBrushes.add(312);
		for(Object id : shapesBrushes){
			ResourceBean b = new ResourceBean(ResourceBean.DEFAULT);
			b.brushId = (Integer)id;
			b.id = ImageManager.getHeadId(b.brushId);
			shapes.add(b);
		}
		folders.add(shapes);
		
		BrushFolder deco = new BrushFolder(DECO);
		List<Integer> decoBrushes = new LinkedList<Integer>();
		decoBrushes.add(503);
		decoBrushes.add(504);
		decoBrushes.add(505);
		decoBrushes.add(506);
		decoBrushes.add(507);
		decoBrushes.add(508);
		for(Object id : decoBrushes){
			ResourceBean b = new ResourceBean(ResourceBean.DEFAULT);
			b.brushId = (Integer)id;
			b.id = ImageManager.getHeadId(b.brushId);
			deco.add(b);
		}
		folders.add(deco);
		
		BrushFolder oldSchool = new BrushFolder(OLD_SCHOOL);
		List<Integer> oldSchoolBrushes = new LinkedList<Integer>();
		oldSchoolBrushes.add(246);
		oldSchoolBrushes.add(247);
		oldSchoolBrushes.add(248);
		oldSchoolBrushes.add(249);
		oldSchoolBrushes.add(250);
		oldSchoolBrushes.add(251);
		oldSchoolBrushes.add(252);
		oldSchoolBrushes.add(253);
		oldSchoolBrushes.add(254);
		oldSchoolBrushes.add(255);
		oldSchoolBrushes.add(256);
		oldSchoolBrushes.add(257);
		for(Object id : oldSchoolBrushes){
			ResourceBean b = new ResourceBean(ResourceBean.DEFAULT);
			b.brushId = (Integer)id;
			b.id = ImageManager.getHeadId(b.brushId);
			oldSchool.add(b);
		}
		folders.add(oldSchool);
		
	}
	
	/**
	 * Copies the folder's brushes into a fresh list and installs a new adapter over it. It needs
	 * the context and the grid view set by show.
	 */
	static void setGrid(BrushFolder folder){
		List<Object> beans = new LinkedList<Object>();
		for(ResourceBean b : folder.getBrushes()){
			beans.add(b);
		}
		// beanList is replaced together with the adapter so click positions stay valid.
		beanList = beans;
		adapter = new ListBeanAdapter(context, beans);
		listViewImages.setAdapter(adapter);
	}
	
	private static class ListBeanAdapter extends BaseAdapter {
		private LayoutInflater inflater=null;
		private Context context;
		public List<Object> listImages;
		
		public ListBeanAdapter(Context context, List<Object> images) {
			this.context = context;
			listImages = images;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			
			return listImages.size();
		}

		@Override
		public Object getItem(int position) {
			
			return listImages.get(position);
		}
		
		public class ViewHolder{
		    public TextView txtViewTitle;
		    public ImageView imgViewImage;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}
	
		/**
		 * Reuses convertView and its ViewHolder when the grid recycles a cell; only the preview
		 * image is held in the holder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
	        ViewHolder holder;
	        if(convertView==null){
	            vi = inflater.inflate(R.layout.head_view, null);
	            holder = new ViewHolder();
	            holder.imgViewImage = (ImageView) vi.findViewById(R.id.project_preview);
	            vi.setTag(holder);
	        }
	        else{
	            holder=(ViewHolder)vi.getTag();
	        }
	        
			ResourceBean imageBean = (ResourceBean) listImages.get(position);
			
			// The lock overlay is looked up on every call rather than stored in the holder, and is
			// shown or hidden according to BrushManager.isBrushLocked.
			ImageView overImage = (ImageView)vi.findViewById(R.id.lock_over);
			if(BrushManager.isBrushLocked(imageBean.brushId)){
				overImage.setVisibility(ImageView.VISIBLE);
			}else{
				overImage.setVisibility(ImageView.GONE);
			}
			// The selected background follows the same matching as show: built-ins by brushId,
			// others by full location, the latter also requiring the CUSTOM type.
			if(imageBean.type == ResourceBean.DEFAULT){
				if(BrushManager.type == imageBean.brushId){
					vi.setBackgroundResource(R.drawable.head_selected);
				}else{
					vi.setBackgroundResource(R.drawable.head_back);
				}
			}else{
				if(BrushManager.custom_2 != null && imageBean.loc != null && BrushManager.custom_2.compareTo(imageBean.getFullLocation()) == 0 && BrushManager.type == BrushManager.CUSTOM){
					vi.setBackgroundResource(R.drawable.head_selected);
				}else{
					vi.setBackgroundResource(R.drawable.head_back);
				}
			}
	        holder.imgViewImage.setTag(imageBean.loc);
	        
	        int h = 128;
	        int w = 128;
	        
	        // The 128 by 128 bitmap is only drawn into and shown for non-built-in beans; built-ins
	        // use their resource image directly.
	        Bitmap imageOut =  Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);;
	        Canvas canvas = new Canvas(imageOut);
	        if(imageBean.type == ResourceBean.DEFAULT){	        	
	        	holder.imgViewImage.setImageResource(imageBean.id);
        	}else{
        		Bitmap head = imageBean.loadHead();
        		if(head != null){
	        		// Fits the longer side into 120 pixels and pins the image to the bottom-right
	        		// corner with a 4-pixel margin; a 240 by 160 head gives res 0.5, a 120 by 80
	        		// image and a translation of (4, 44).
	        		float res = (h-8)/(float)Math.max(head.getWidth(), head.getHeight());
	        		Matrix matrix = new Matrix();
	        		matrix.setScale(res, res);
	        		matrix.postTranslate((h-4)-head.getWidth()*res, (h-4)-head.getHeight()*res);
	        		canvas.drawBitmap(head, matrix, null);
        		}
        		
        		// If no head could be loaded, the blank bitmap is shown.
        		holder.imgViewImage.setImageBitmap(imageOut);
        	}       
	        return vi;
		}
		
	}
	
	/**
	 * Writes each custom folder to its own file; an IOException on one folder is printed and the
	 * rest are still written.
	 */
	public static void save(){
		List<BrushFolder> customFolders = getCustomFolders();
		for(BrushFolder folder : customFolders){
			try {
				folder.save();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns whatever setStrokeView last stored, which is null until it is called; host is not
	 * consulted.
	 */
	public static CustomStrokeView getStrokeView(Activity host){
		
		return strokeView;
	}
	
	public static void setStrokeView(CustomStrokeView sv){
		strokeView = sv;
	}
	
	
	
	/**
	 * A named, ordered list of brush beans without duplicates, which can be written to and read
	 * back from a file named after the folder.
	 */
	static class BrushFolder {
		String name;
		private List<ResourceBean> brushes = new LinkedList<ResourceBean>();
		
		public BrushFolder(String name){
			this.name = name;
		}
		
		public List<ResourceBean> getBrushes(){
			return brushes;
		}
		
		/**
		 * Appends the bean only if contains finds no equivalent bean already in the list, so the
		 * first copy keeps its position.
		 */
		public void add(ResourceBean bean){
			if(!contains(bean)){
				brushes.add(bean);
			}
		}
		
		/**
		 * Two beans are equivalent if they are the same object, or if they share a type and either
		 * the same brushId (DEFAULT) or the same non-null full location (other types); a
		 * non-default bean with a null loc only matches itself.
		 */
		private boolean contains(ResourceBean bean){
			for(ResourceBean brush : brushes){
				if(brush == bean 
						|| (bean.type == brush.type && (bean.type == ResourceBean.DEFAULT ? 
								brush.brushId == bean.brushId
								: 
								(brush.loc != null 
									&& bean.loc != null 
									&& brush.getFullLocation().compareTo(bean.getFullLocation()) == 0))
								
							)
					){
					return true;
				}
			}
			return false;
		}
		
		
		/**
		 * Writes to the brush-folders store under the folder name plus ".brushfolder" (not doubled
		 * if already present). A folder holding two built-in brushes takes 4 + 4 + 2 × (4 + 4) =
		 * 24 bytes. Nothing is written if no stream is returned.
		 */
		public void save() throws IOException{

			FileOutputStream out = FileManager.getFileOutputStream(FileManager.BRUSH_FOLDERS, name+(name.endsWith(".brushfolder") ? "" : ".brushfolder"));
			if(out != null){
				//Set version
				out.write(ByteBuffer.allocate(Integer.SIZE / 8).putInt(BRUSH_FOLDER_VERSION).array());
				//Set number of brushes
				out.write(ByteBuffer.allocate(Integer.SIZE / 8).putInt(brushes.size()).array());
				for(ResourceBean b : brushes){
					b.save(out);
				}
				out.flush();
				out.close();
			}
		}
		
		/**
		 * Replaces the contents with the beans read from the folder's file. The list is cleared
		 * first, so a missing file, or one ending before the version or the count, leaves the
		 * folder empty.
		 */
		public void load() throws IOException{
			brushes.clear();
			FileInputStream fileIn = FileManager.getFileInputStream(FileManager.BRUSH_FOLDERS, name+(name.endsWith(".brushfolder") ? "" : ".brushfolder"));
			
			if(fileIn != null){
				BufferedInputStream buf = new BufferedInputStream(fileIn);
				FileChannel channel = fileIn.getChannel();

				channel.size();
			    int i = 0;
			    
			    //Skip version
			    ByteBuffer buffer = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
			    int b = buf.read();
			    buffer.put((byte)b);
			    if(b == -1)
			    	return;
			    for(int j=1; j<Integer.SIZE/8; j++)buffer.put((byte)buf.read());
			    buffer.rewind();
				buffer.getInt();
				
				//Get number of brushes			
				buffer = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
			    b = buf.read();
			    buffer.put((byte)b);
			    if(b == -1)
			    	return;
			    for(int j=1; j<Integer.SIZE/8; j++)buffer.put((byte)buf.read());
			    buffer.rewind();
				int numOfBrushes = buffer.getInt();
				
				// Reads as many beans as the count says; load returns null for beans whose file no
				// longer exists, and those are skipped, as are duplicates through add.
				for(i=0; i<numOfBrushes; i++){
					ResourceBean imageBean = ResourceBean.load(buf);
					if(imageBean != null)add(imageBean);
				}
				buf.close();
				fileIn.close();	
			}
			
			
		}
	}
	
	
	/**
	 * Only created inside show; UPDATE is the only message it handles.
	 */
	private static Handler handler;  
	private final static int UPDATE = 0;
	
	//Stores information on a brush and loads its preview
	static private class ResourceBean {
		/**
		 * DEFAULT beans are identified by brushId and a preview resource id; CUSTOM and ONLINE
		 * beans by their file location in loc.
		 */
		public static final int DEFAULT = 0;
		public static final int CUSTOM = 1;
		public static final int ONLINE = 2;
		int type = DEFAULT;
		private int brushId;
		private int id;
		
		private String loc;
		
		public ResourceBean(int type){
			this.type = type;
		}
				
		/**
		 * For an ONLINE bean with loc "a.png" this gives "Downloaded", the platform separator,
		 * then "a.png"; other types return loc unchanged.
		 */
		public String getFullLocation(){
			if(type == ONLINE){
				return "Downloaded" + File.separator + loc;
			}else{
				return loc;
			}
		}
		
								
		/**
		 * ONLINE heads come from the downloaded brushes, others from the preview resource when loc
		 * is null, otherwise from the brush file; an IOException is printed and null is returned.
		 */
		public Bitmap loadHead(){
			if(type == ONLINE){
				try {
					return BrushManager.loadDownloadedHead(loc);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				if(loc == null){
					return BitmapFactory.decodeResource(context.getResources(), id);
				}else{
					try {
						return BrushManager.loadHead(loc);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		
		/**
		 * Reads one bean in the format save writes. It returns null at the end of the stream, for
		 * a location length of zero or less, or when the referenced file no longer exists.
		 */
		public static ResourceBean load(BufferedInputStream buf) throws IOException{
			ByteBuffer buffer = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
		    int i = buf.read();
		    buffer.put((byte)i);
		    if(i == -1)
		    	return null;
		    for(int j=1; j<Integer.SIZE/8; j++)buffer.put((byte)buf.read());
		    buffer.rewind();
			int type = buffer.getInt();
			
			ResourceBean bean = new ResourceBean(type);
			if(type == DEFAULT){
			    buffer = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
			    i = buf.read();
			    buffer.put((byte)i);
			    if(i == -1)
			    	return null;
			    for(int j=1; j<Integer.SIZE/8; j++)buffer.put((byte)buf.read());
			    buffer.rewind();
				bean.brushId = buffer.getInt();	
				
				bean.id = ImageManager.getHeadId(bean.brushId);
			}else{
				
				buffer = ByteBuffer.wrap(new byte[Integer.SIZE / 8]);
			    i = buf.read();
			    buffer.put((byte)i);
			    if(i == -1)
			    	return null;
			    for(int j=1; j<Integer.SIZE/8; j++)buffer.put((byte)buf.read());
			    buffer.rewind();
				// For non-default beans a length int precedes the location bytes; a length of 5,
				// for example, reads the next 5 bytes as the location.
				int length = buffer.getInt();	
				if(length > 0){
					buffer = ByteBuffer.wrap(new byte[length]);
				    i = buf.read();
				    buffer.put((byte)i);
				    if(i == -1)
				    	return null;
				    for(int j=1; j<length; j++)buffer.put((byte)buf.read());
				    buffer.rewind();
					// Decoded with the platform default charset, the same one getBytes uses in
					// save.
					bean.loc = new String(buffer.array());	
				}else{
					return null;
				}
			}
			
			
			// A bean whose file has since been removed is dropped here, and the folder's load
			// skips the resulting null.
			if(!bean.exists()){
				bean = null;
			}
			return bean;
		}
		
		/**
		 * Writes a type int, then either the brushId int or the location length and its bytes; a
		 * bean whose file no longer exists writes nothing at all.
		 */
		public void save(FileOutputStream out) throws IOException{
			if(exists()){
				//Type
				out.write(ByteBuffer.allocate(Integer.SIZE / 8).putInt(type).array());
				if(type == DEFAULT){
					//Brush id
					out.write(ByteBuffer.allocate(Integer.SIZE / 8).putInt(brushId).array());
				}else{
					//Set location length
					byte[] locationArray = loc.getBytes();
					out.write(ByteBuffer.allocate(Integer.SIZE / 8).putInt(locationArray.length).array());
					//Set location Data
					out.write(locationArray);
				}
			}
		}
		
		/**
		 * DEFAULT beans always exist; CUSTOM beans are looked up in the "Brushes" store, and
		 * ONLINE or any other type in the downloaded-brushes store.
		 */
		private boolean exists(){
			if(type == DEFAULT){
				return true;
			}else if(type == CUSTOM){
				return FileManager.fileExists("Brushes", loc);
			}else{
				return FileManager.fileExists(FileManager.DOWNLOADED_BRUSHES, loc);
			}
		}
		
	}
	
	/**
	 * Downloads address into the downloaded-brushes store under the name index, unless a file of
	 * that name already exists. The body is read one byte at a time into a growing buffer, any
	 * IOException is ignored, and the method returns true in every case.
	 */
	private static boolean cache(String address, String index){
		if(!FileManager.fileExists(FileManager.DOWNLOADED_BRUSHES, index)){
		    try {
				URL url = new URL(address);
				URLConnection ucon;
				InputStream is;
				BufferedInputStream bis;
				
				int current = 0;
	
				ucon = url.openConnection();
				is = ucon.getInputStream();
				bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(5000);			
				while ((current = bis.read()) != -1) {  
				     baf.append((byte) current);  
				}		
	
				FileOutputStream output = FileManager.getFileOutputStream(FileManager.DOWNLOADED_BRUSHES, index);
				
				output.write(baf.toByteArray());			
				output.flush();
				output.close();	
				
				} catch (IOException e) {
				}
		}
		return true;
	} 
	
}
