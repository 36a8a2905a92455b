/*
 * Manages a clipboard folder of image files through FileManager and shows it as a grid dialog. add
 * stores raw bytes or copies an existing file under the first free "clipping_" name. show sets the
 * static context, activity, list and grid that getObjects and the click handlers read, so it must
 * run before them. Tapping an item loads that file as the edited SceneObject, inserts it as a new
 * layer above the selected one and records an undo action. Long-pressing an item asks before
 * deleting the file and rebuilding the grid.
 */
package com.drabelio.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetec.painterfull.Main;
import com.dalvetec.painterfull.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Clipboard {
	
	static ListBeanAdapter adapter;
	
	static ArrayList<Object> list = new ArrayList<Object>();
	static GridView listViewImages;
	private static Context context;
	private static Activity activity;
	
	public static void add(byte[] image) {
		FileManager.save("Clipboard", getNewFileName("", false), image);
	}
	
	public static void add(String folder, String filename) {
		try {
			FileManager.copyTo(folder, filename, "Clipboard", getNewFileName("", false));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void clear() {
		FileManager.delete("Clipboard", "");
	}
	
	/**
	 * Tries "clipping_", then "clipping_1", "clipping_2" and so on until FileManager reports no
	 * such file. If the first two exist, the result is "clipping_2". When append is true the type
	 * is added to the name; otherwise the bare name is returned.
	 */
	private static String getNewFileName(String type, boolean append) {
		boolean doIdExist = true;
		int id = 0;
		String suffix = "";
		String stringId = "";
		while(doIdExist) {
			suffix = "clipping_" + (id == 0?"":id);
			stringId = suffix + type;
			if (!FileManager.fileExists("Clipboard", stringId)) {
				doIdExist = false;
			} else {
				id++;
			}
		}
		return append ? stringId : suffix;
	}
	
	public static void show(final Activity a) {
		// getObjects appends to list rather than replacing it, so list is reset here to start
		// empty.
		list = new ArrayList<Object>();
		adapter = null;
		context = a.getBaseContext();
		activity = a;
		AlertDialog.Builder alert9 = new AlertDialog.Builder(a);
		LayoutInflater inflater = a.getLayoutInflater();
		final View items = inflater.inflate(R.layout.clipboard, null);
		listViewImages = (GridView) items.findViewById(R.id.grid);
		alert9.setView(items);
		alert9.setCancelable(true);
		alert9.setNegativeButton("" + Strings.get(R.string.close), new DialogInterface.OnClickListener() { 
		    public void onClick(DialogInterface dialog, int whichButton) { 
				dialog.dismiss();
		    } 
		});
		alert9.setCancelable(true);

		final AlertDialog alert = alert9.create();
		
		listViewImages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener () {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder alert = new AlertDialog.Builder(a);
				alert.setMessage(Strings.get(R.string.delete_item));
				alert.setPositiveButton(Strings.get(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The position indexes list, which matches the grid order because
						// getObjects adds each bean to list and to the adapter's list in the same
						// order.
						FileManager.delete("Clipboard", ((ResourceBean) list.get(position)).loc);
						// The list is rebuilt from the folder so the deleted file disappears and
						// positions line up again.
						list = new ArrayList<Object>();
						adapter = null;
						getObjects(items);
						listViewImages.setAdapter(adapter);
						
					}
				});
				alert.setNegativeButton(Strings.get(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				alert.show();
				return true;
			}
		});
		
		listViewImages.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any object still being edited loses its editing flag before the clipboard image
				// replaces it.
				if (MainView.sceneObject != null) {
					MainView.sceneObject.editing = false;
					MainView.sceneObject = null;
				}
				ResourceBean bean = (ResourceBean) list.get(position);
				final SceneObject obj = new SceneObject(FileManager.getFilePath("Clipboard", bean.loc));
				obj.editing = true;
				MainView.sceneObject = obj;
				
				FrameManager.save(false);
				ActionManager.destroy();
				// The selection is captured before the insert, so the new layer lands directly
				// above it at selected + 1 and the selection moves onto it. For example, with
				// layer 2 selected, the image becomes layer 3 and 3 is selected.
				final int selected = FrameManager.getSelected().selected;
				FrameManager.getNextFrame();
				FrameManager.getSelected().layers.add(selected + 1, new ImageFrame(FrameManager.frame, MainView.sceneObject));
				FrameManager.getSelected().selected++;

				// The undo action uses the captured index: undo restores the old selection and
				// removes the layer at selected + 1, and redo rebuilds an ImageFrame there and
				// selects it again.
				ActionManager.add(new ActionManager.Action(0) {
					public void redo() {
						FrameManager.getNextFrame();
						FrameManager.getSelected().layers.add(selected+1, new ImageFrame(FrameManager.frame));
						FrameManager.getSelected().selected = selected+1;
					}
					public void undo() {
						FrameManager.getSelected().selected = selected;
						FrameManager.getSelected().layers.remove(selected + 1);
					}
				});
				
				FrameManager.load();
				MainView.redraw();
				obj.paint.setColor(Color.WHITE);
				Main.handler.sendEmptyMessage(80);
				
				alert.dismiss();
				
			}
		});
		
		getObjects(items);
		
		alert.show();

	}

	/**
	 * Wraps each clipboard file name in a ResourceBean and adds it both to the static list used by
	 * the click handlers and to a fresh list owned by the new adapter. The none_text view is
	 * hidden only when list is not empty.
	 */
	static void getObjects(View v) {
		List<Object> object_list = new LinkedList<Object>();
		String[] fs = FileManager.getFiles2("Clipboard", false);
		for(String p : fs) {
			ResourceBean s = new ResourceBean();
			s.loc = p;
			object_list.add(s);
			list.add(s);
		}
		
		if (!list.isEmpty()) ((TextView)v.findViewById(R.id.none_text)).setVisibility(View.GONE);
		
		// 6 - Create custom adapter for listview
		adapter = new ListBeanAdapter(
		activity, object_list);
		
		// 7 - Set adapter to listview
		listViewImages.setAdapter(adapter);
	}

	/**
	 * Grid adapter over the beans; each item's id is simply its position.
	 */
	static class ListBeanAdapter extends BaseAdapter{

		private LayoutInflater inflater = null;
		public List<Object> listImages;
		private Context context;

		public ListBeanAdapter(Context context, List<Object> list){
			this.context = context;
			listImages = list;

			inflater = (LayoutInflater)context.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listImages.size();
		}

		@Override
		public Object getItem(int pos) {
			return listImages.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder;

			// 1 - Inflate a layout for listview
			if (view == null) {
				view = inflater.inflate(R.layout.listview_row, null);

				// 2 - Create the View holder
				holder = new ViewHolder();

				// 3 - Set its fields with the content of listview_row
				holder.imgViewImage =
				(ImageView) view.findViewById(
				R.id.project_preview);

				// 4 - Set the View Holder as the tag of view
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// 5 - Fill the fields with data of bean
			ResourceBean bean = (ResourceBean) listImages.get(pos);
			holder.imgViewImage.setTag(bean.loc);
			holder.imgViewImage.setImageBitmap(bean.load());

			return view;
		}


		public class ViewHolder {
			public TextView txtViewTitle;
			public ImageView imgViewImage;
		}
	}

	/**
	 * Beans made by getObjects always have loc set, so load takes the file branch and decodes the
	 * image from the clipboard folder. The resource branch uses id and the static context from
	 * show.
	 */
	static class ResourceBean {
		private int id;
		String loc;
		
		private ResourceBean() {}
		
		public Bitmap load() {
			
			if (loc == null) {
				return  BitmapFactory.decodeResource(context.getResources(), SceneObjectManager.getObject(id));
			} else {
				return BitmapFactory.decodeFile(FileManager.getFilePath("Clipboard", loc));
			}
			
		}
	}
	
}
