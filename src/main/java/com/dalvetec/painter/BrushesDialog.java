/*
 * Shows every brush as a tappable icon, grouped into collapsible folders inside a view that the
 * caller supplies. show() rebuilds the static folder list from fixed lists of brush type ids. Each
 * id becomes a ResourceBean carrying its head image resource from PainterImageManager.getHeadId.
 * For each folder a brush_folder layout is inflated into the view's R.id.folders container,
 * holding a toggle button and a grid. Tapping a grid item switches BrushManager.type, rebuilds the
 * paint, brush and symmetry, opens the settings for the new brush, and redraws every grid so the
 * selected highlight moves. All state is static and shared between calls, so show() must run
 * before the lookup helpers find anything.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.PaintManager;
import com.dalvetec.infinitestudio.sketchbook.CustomStrokeView;
import com.dalvetec.infinitestudio.sketchbook.Symmetry;
import com.dalvetec.infinitestudio.sketchbook.brushes.BrushManager;
import com.dalvetec.infinitestudio.sketchbook.brushes.SoftEraser;
import com.dalvetec.painterfull.R;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BrushesDialog {
	
	private static final String PREF_LAST_FOLDER_2 = "PREF_LAST_FOLDER_2";
	private static final int BRUSH_FOLDER_VERSION = 0;
	
	private static final String DEFAULT = Strings.get(R.string.folder_default);
	private static final String CALLIGRAPHY = Strings.get(R.string.folder_calligraphy);
	private static final String HARMONY = Strings.get(R.string.harmony);
	private static final String PENCILS = Strings.get(R.string.folder_pencils);
	private static final String TEXTURES = Strings.get(R.string.folder_textures);
	private static final String SHAPES = Strings.get(R.string.folder_shapes);
	private static final String DECO = Strings.get(R.string.folder_deco);
	private static final String OLD_SCHOOL = Strings.get(R.string.folder_old_school);

	private static List<BrushFolder> folders = new LinkedList<BrushFolder>();

	private static Activity activity;
	private static Context context;
	private static CustomStrokeView strokeView;
	protected static ResourceBean selectedBean;
	private static SharedPreferences prefs;
	private static Handler handler;

	private static final int UPDATE = 0;

	/**
	 * activity and context are stored first because addGrid inflates with the activity and each
	 * adapter is built with the context. The grids list collects every folder's grid so that a tap
	 * in one folder can refresh all of them.
	 */
	public static void show(Activity act, View v, final View view, final ViewGroup brushSettings) {
		context = act.getBaseContext();
		activity = act;

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case UPDATE:
						break;
				}
			}
		};
		
		// getFolders clears the static list before filling it, so calling show again does not
		// duplicate folders.
		getFolders(view);
		
		ViewGroup folders = (ViewGroup) view.findViewById(R.id.folders);
		// Old folder views are removed so that a repeated show replaces the sections instead of
		// stacking new ones under them.
		folders.removeAllViews();
		
		List<GridView> grids = new LinkedList<GridView>();
		
		for(BrushFolder f : BrushesDialog.folders) {
			addGrid(f, folders, brushSettings, grids);
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
	}

	/**
	 * Searches the folders in list order and returns the first bean whose brushId equals
	 * BrushManager.type, or null if no folder holds that type. If an id appeared in two folders,
	 * the earlier folder would win.
	 */
	private static ResourceBean getCurrentBean() {
		for(BrushFolder folder : folders) {
			for(ResourceBean bean : folder.brushes) {
				if(BrushManager.type == bean.brushId) return bean;
			}
		}
		return null;
	}
	
	/**
	 * ResourceBean does not override equals, so contains matches this exact instance, not another
	 * bean with the same brushId. Returns null when the bean is in no folder.
	 */
	private static BrushFolder getCurrentFolder(ResourceBean b) {
		for(BrushFolder f : folders) {
			if(f.brushes.contains(b)) return f;
		}
		return null;
	}
	
	/**
	 * Builds a new list of every folder except those whose name equals DEFAULT or PENCILS. The
	 * folder objects themselves are shared with the static list, not copied.
	 */
	private static List<BrushFolder> getCustomFolders() {
		List<BrushFolder> folders = new LinkedList<BrushFolder>();
		for(BrushFolder f : BrushesDialog.folders) {
			if(f.name.compareTo(DEFAULT) != 0 && f.name.compareTo(PENCILS) != 0) folders.add(f);
		}
		return folders;
	}
	
	// Each folder lists brush type ids in display order
	private static void getFolders(final View view) {
		// Beans are created fresh on each call, so bean identity changes every time show runs.
		folders.clear();
		
		BrushFolder defaultBrushes = new BrushFolder(DEFAULT);
		List<Integer> defaults = new LinkedList<Integer>();
		defaults.add(500);
		defaults.add(150);
		defaults.add(167);
		defaults.add(501);
		defaults.add(158);
		defaults.add(102);
		defaults.add(104);
		defaults.add(105);
		defaults.add(106);
		defaults.add(103);
		defaults.add(165);
		defaults.add(170);
		defaults.add(168);
		defaults.add(156);
		defaults.add(159);
		defaults.add(151);
		defaults.add(160);
		defaults.add(157);
		defaults.add(162);
		defaults.add(101);
		defaults.add(152);
		defaults.add(153);
		defaults.add(154);
		defaults.add(155);
		defaults.add(163);
		defaults.add(164);
		defaults.add(280);
		defaults.add(281);
		defaults.add(282);
		defaults.add(283);
		defaults.add(284);
		defaults.add(285);
		// Each id is paired with its head image resource, which the adapter later draws.
		// BrushFolder.add drops a repeated brushId, so a duplicate keeps its first position.
		for(Object o : defaults) {
			ResourceBean r = new ResourceBean();
			r.brushId = (Integer) o;
			r.id = PainterImageManager.getHeadId(r.brushId);
			defaultBrushes.add(r);
		}
		// The order folders are added here is both the on-screen order of the sections and the
		// search order used by getCurrentBean.
		folders.add(defaultBrushes);
		
		BrushFolder pencilBrushes = new BrushFolder(PENCILS);
		List<Integer> pencils = new LinkedList<Integer>();
		pencils.add(200);
		pencils.add(201);
		pencils.add(202);
		pencils.add(203);
		pencils.add(204);
		pencils.add(205);
		pencils.add(206);
		pencils.add(207);
		pencils.add(208);
		for(Object o : pencils) {
			ResourceBean r = new ResourceBean();
			r.brushId = (Integer) o;
			r.id = PainterImageManager.getHeadId(r.brushId);
			pencilBrushes.add(r);
		}
		folders.add(pencilBrushes);
		
		BrushFolder calligraphyBrushes = new BrushFolder(CALLIGRAPHY);
		List<Integer> calligraphy = new LinkedList<Integer>();
		calligraphy.add(220);
		calligraphy.add(221);
		calligraphy.add(222);
		calligraphy.add(223);
		calligraphy.add(224);
		calligraphy.add(225);
		calligraphy.add(226);
		calligraphy.add(227);
		calligraphy.add(228);
		calligraphy.add(229);
		for(Object o : calligraphy) {
			ResourceBean r = new ResourceBean();
			r.brushId = (Integer) o;
			r.id = PainterImageManager.getHeadId(r.brushId);
			calligraphyBrushes.add(r);
		}
		folders.add(calligraphyBrushes);
		
		BrushFolder texturesBrushes = new BrushFolder(TEXTURES);
		List<Integer> textures = new LinkedList<Integer>();
		textures.add(400);
		textures.add(401);
		textures.add(402);
		textures.add(403);
		textures.add(404);
		textures.add(405);
		textures.add(406);
		textures.add(407);
		textures.add(408);
		textures.add(409);
		textures.add(410);
		textures.add(411);
		textures.add(412);
		textures.add(413);
		textures.add(414);
		textures.add(415);
		textures.add(416);
		textures.add(417);
		textures.add(418);
		textures.add(419);
		for(Object o : textures) {
			ResourceBean r = new ResourceBean();
			r.brushId = (Integer) o;
			r.id = PainterImageManager.getHeadId(r.brushId);
			texturesBrushes.add(r);
		}
		folders.add(texturesBrushes);
		
		BrushFolder shapesBrushes = new BrushFolder(SHAPES);
		List<Integer> shapes = new LinkedList<Integer>();
		shapes.add(301);
		shapes.add(302);
		shapes.add(315);
		shapes.add(316);
		shapes.add(327);
		shapes.add(328);
		shapes.add(322);
		shapes.add(323);
		shapes.add(306);
		shapes.add(307);
		shapes.add(317);
		shapes.add(318);
		shapes.add(324);
		shapes.add(325);
		shapes.add(309);
		shapes.add(310);
		shapes.add(313);
		shapes.add(314);
		shapes.add(320);
		shapes.add(304);
		shapes.add(305);
		shapes.add(308);
		shapes.add(319);
		shapes.add(300);
		shapes.add(303);
		shapes.add(321);
		shapes.add(326);
		shapes.add(311);
		shapes.add(312);
		for(Object o : shapes) {
			ResourceBean r = new ResourceBean();
			r.brushId = (Integer) o;
			r.id = PainterImageManager.getHeadId(r.brushId);
			shapesBrushes.add(r);
		}
		folders.add(shapesBrushes);
		
		BrushFolder harmonyBrushes = new BrushFolder(HARMONY);
		List<Integer> harmonies = new LinkedList<Integer>();
		harmonies.add(560);
		harmonies.add(559);
		harmonies.add(554);
		harmonies.add(556);
		harmonies.add(563);
		harmonies.add(562);
		harmonies.add(558);
		harmonies.add(553);
		harmonies.add(561);
		harmonies.add(557);
		harmonies.add(552);
		harmonies.add(555);
		for(Object o : harmonies) {
			ResourceBean r = new ResourceBean();
			r.brushId = (Integer) o;
			r.id = PainterImageManager.getHeadId(r.brushId);
			harmonyBrushes.add(r);
		}
		folders.add(harmonyBrushes);
		
		BrushFolder decoBrushes = new BrushFolder(DECO);
		List<Integer> decos = new LinkedList<Integer>();
		decos.add(503);
		decos.add(504);
		decos.add(505);
		decos.add(506);
		decos.add(507);
		decos.add(508);
		for(Object o : decos) {
			ResourceBean r = new ResourceBean();
			r.brushId = (Integer) o;
			r.id = PainterImageManager.getHeadId(r.brushId);
			decoBrushes.add(r);
		}
		folders.add(decoBrushes);
		
		
		BrushFolder oldSchool = new BrushFolder(OLD_SCHOOL);
		List<Integer> oldSchoolList = new LinkedList<Integer>();
		oldSchoolList.add(246);
		oldSchoolList.add(247);
		oldSchoolList.add(248);
		oldSchoolList.add(249);
		oldSchoolList.add(250);
		oldSchoolList.add(251);
		oldSchoolList.add(252);
		oldSchoolList.add(253);
		oldSchoolList.add(254);
		oldSchoolList.add(255);
		oldSchoolList.add(256);
		oldSchoolList.add(257);
		for(Object o : oldSchoolList) {
			ResourceBean r = new ResourceBean();
			r.brushId = (Integer) o;
			r.id = PainterImageManager.getHeadId(r.brushId);
			oldSchool.add(r);
		}
		folders.add(oldSchool);
		
	}
	
	/**
	 * The beans are copied into one list that is shared by the adapter and the click listener, so
	 * a grid position always maps to the same bean in both. The inflated view has no parent until
	 * it is added to folders at the end.
	 */
	private static void addGrid(BrushFolder folder, ViewGroup folders, final ViewGroup brushSettings, final List<GridView> grids) {
		final List<Object> beans = new LinkedList<Object>();
		for(ResourceBean b : folder.getBrushes()) beans.add(b);
		View v = activity.getLayoutInflater().inflate(R.layout.brush_folder, null);
		
		final ExpandableGridView grid = (ExpandableGridView) v.findViewById(R.id.brush_grid);
		grid.setExpanded(true);
		grids.add(grid);
		Button folderButton = (Button) v.findViewById(R.id.folder_button);
		folderButton.setText(folder.name);
		// Toggling between VISIBLE and GONE collapses the grid fully, so it takes no space while
		// hidden.
		folderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(grid.getVisibility() == View.VISIBLE) grid.setVisibility(View.GONE);
				else grid.setVisibility(View.VISIBLE);
			}
		});
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long p) {
            	
				ResourceBean bean = (ResourceBean) beans.get(pos);
				selectedBean = bean;
				// The current settings must be saved before type is reassigned, because this call
				// receives the brush being left. Swapping the two lines would save under the new
				// brush's id.
				BrushManager.savePrevBrushSettings(BrushManager.type);
				BrushManager.type = bean.brushId;
				// In both branches the paint is created first, then the brush, then symmetry. When
				// a symmetry brush exists with type -1, the freshly created brush is wrapped in a
				// SoftEraser before Symmetry.init.
				if(Symmetry.brush != null && Symmetry.brush.type == -1) {
					PaintManager.create();
					BrushManager.create();
	            	BrushManager.brush = new SoftEraser(BrushManager.brush);
	            	Symmetry.init();
    			}
    			else {
    				PaintManager.create();
					BrushManager.create();
	            	Symmetry.init();
    			}
    			BrushDialog.show(activity, BrushManager.brush, brushSettings);
    			Main.handler.sendEmptyMessage(287);
    			
    			// Every grid is refreshed, not only the tapped one, because the old selection may
    			// sit in another folder and getView picks the highlight from BrushManager.type.
    			for(GridView grid : grids) grid.invalidateViews();
            	
            	return;
            }
        });
		
        ListBeanAdapter adapter = new ListBeanAdapter(context, beans);
		grid.setAdapter(adapter);
		
		folders.addView(v);
	}

	public static void save() {
		BrushManager.save();
	}

	/**
	 * Holds a named folder of beans in display order. add rejects duplicates, so each brushId
	 * appears at most once per folder.
	 */
	private static class BrushFolder {

		private String name;
		private List<ResourceBean> brushes = new LinkedList<ResourceBean>();
		
		public BrushFolder(String name) {
			this.name = name;
		}
		
		public List<ResourceBean> getBrushes() {
			return brushes;
		}
		
		/**
		 * The membership check is a linear scan, matching on identity or on equal brushId.
		 */
		public void add(ResourceBean bean) {
			if(!contains(bean)) brushes.add(bean);
		}
		
		private boolean contains(ResourceBean bean) {
			for(ResourceBean b : brushes) {
				if(b == bean || b.brushId == bean.brushId) return true;
			}
			return false;
		}
		
		private static boolean cache(String url, String dir) {
			return true;
		}
		
		public void load() throws IOException {
		}
		
	}
	
	/**
	 * Adapts a folder's bean list to grid cells. Each item id is simply its position.
	 */
	private static class ListBeanAdapter extends BaseAdapter {

		public List<Object> listImages = null;
		private LayoutInflater inflater = null;
		private Context context;


		public ListBeanAdapter(Context context, List<Object> files) {
			this.context = context;
			this.listImages = files;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public class ViewHolder{
			public TextView txtViewTitle;
			public ImageView imgViewImage;
		}

		public int getCount() {
			return listImages.size();
		}

		public Object getItem(int position) {
			return listImages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			ViewHolder holder;

			// A cell is inflated only when there is no recycled view. The holder keeps the preview
			// ImageView so that reused cells skip looking it up again.
			if(convertView == null){
				vi = inflater.inflate(R.layout.head_view, null);

				holder = new ViewHolder();
				holder.imgViewImage = (ImageView) vi.findViewById(R.id.project_preview);

				vi.setTag(holder);
			}
			else {
				holder = (ViewHolder) vi.getTag();
			}

			ResourceBean imageBean = (ResourceBean) listImages.get(position);
			ImageView lockOver = (ImageView) vi.findViewById(R.id.lock_over);
			// A locked brush shows the lock overlay. The visibility is set on every bind, because
			// a recycled cell may still carry the previous brush's state.
			if(BrushManager.isBrushLocked(imageBean.brushId)) lockOver.setVisibility(View.VISIBLE);
			else lockOver.setVisibility(View.GONE);
			
			// The highlight is chosen by comparing with the global brush type at bind time. It
			// therefore changes only after the grid is invalidated.
			if(BrushManager.type == imageBean.brushId) vi.setBackgroundResource(R.drawable.head_selected);
			else vi.setBackgroundResource(R.drawable.head_back);

			// The preview is tagged with its resource id and then drawn straight from that
			// resource.
			holder.imgViewImage.setTag(imageBean.id);
			Bitmap bitmap = Bitmap.createBitmap(128,128, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			holder.imgViewImage.setImageResource(imageBean.id);

			return vi;
		}
	}
	
	/**
	 * brushId is the brush type used for selection and lock checks. id is the head image resource
	 * shown in the grid.
	 */
	private static class ResourceBean {
		

		private int brushId;
		private int id;
		
		public ResourceBean() {
			
		}
		
		public Bitmap loadHead() {
			return BitmapFactory.decodeResource(Main.res, brushId);
		}
		
	}
	
	/**
	 * Returns whatever setStrokeView last stored, or null before that. The Activity argument is
	 * not read.
	 */
	public static CustomStrokeView getStrokeView(Activity a) {
		return strokeView;
	}
	
	public static void setStrokeView(CustomStrokeView view) {
		strokeView = view;
	}
	
}
