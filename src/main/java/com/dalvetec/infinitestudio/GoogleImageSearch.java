/*
 * Lets the user search for images by text, shows the thumbnails in a grid, and saves the tapped
 * image's full-size file to a path read from shared preferences. Pressing enter in the search box
 * calls btnSearchClick, which clears the grid and starts getImagesTask. That task fetches eight
 * JSON pages on a background thread, then on the UI thread parses them through getImageList into
 * the shared list and passes it to SetListViewAdapter. GridAdapter draws each entry through
 * ImageFetcher, and resizeGridAdapter sets the tile size once the grid width is known. Tapping a
 * tile stores it in imageBean and runs RetrieveImageTask, which sets the activity result and
 * finishes.
 */
package com.dalvetec.infinitestudio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvetec.infinitestudio.image.GoogleImageBean;
import com.dalvetec.infinitestudio.image.ImageCache;
import com.dalvetec.infinitestudio.image.ImageFetcher;
import com.dalvetec.infinitestudio.image.RecyclingImageView;
import com.dalvetec.infinitestudio.image.Utils;
import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleImageSearch extends FragmentActivity {

	private GridView grid;
	
	private GridAdapter gridAdapter;
	
	private EditText txtSearchText;
	/**
	 * Blocks a second RetrieveImageTask from repeated taps; it is set on the first tap and never
	 * reset, because the activity finishes when that task ends.
	 */
	private boolean downloading;
	private Activity activity;
	
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private ImageFetcher mImageFetcher;

	/**
	 * Name of the thumbnail disk cache folder passed to ImageCacheParams.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";

	/**
	 * Written on the UI thread just before RetrieveImageTask starts, and read by that task's
	 * background thread.
	 */
	protected GoogleImageBean imageBean;

	/**
	 * Results from all pages as GoogleImageBean objects, cast back on read; the adapter built by
	 * SetListViewAdapter shares this same list instance.
	 */
	private ArrayList<Object> list;
	/**
	 * URL-encoded query, set by btnSearchClick and read by getImagesTask on its background thread.
	 */
	String strSearch = null;
	/**
	 * Set by any failed page and cleared when a new search starts.
	 */
	boolean error = false;
	
	/**
	 * Multiplied by 8 and added to every request's start index.
	 */
	private int page = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<Object>();
		setContentView(R.layout.main_search);
		downloading = false;

		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.loading);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		activity = this;
		
		
		grid=(GridView)findViewById(R.id.grid);
		
		txtSearchText = (EditText)findViewById(R.id.txtViewSearch);
		txtSearchText.setOnKeyListener(new View.OnKeyListener() {  
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event)  
	        {  
	            //If the keyevent is a key-down event on the "enter" button  
	            if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {  
	            	GoogleImageSearch.this.btnSearchClick();
	            	
	            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            	imm.hideSoftInputFromWindow(txtSearchText.getWindowToken(), 0);
	                return true;  
	            }  
	              
	            return false;  
	        }  
	    });
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only the first tap starts a download; later taps are ignored while the flag is
				// set.
				if(!GoogleImageSearch.this.downloading){
					downloading = true;
					GoogleImageSearch.this.imageBean = (GoogleImageBean) GoogleImageSearch.this.list.get(position);
					new RetrieveImageTask().execute();
				}
			}
		});
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pauses thumbnail loading during a fling so rows that scroll past are not
				// fetched; any other scroll state resumes it.
				if(scrollState == SCROLL_STATE_FLING){
					mImageFetcher.setPauseWork(true);
				}else{
					mImageFetcher.setPauseWork(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Layout can finish before or after an adapter exists, so both this listener and
		// SetListViewAdapter call resizeGridAdapter.
		grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeGridAdapter();
			}
		});
	}
	/**
	 * Sets column count and square tile height once per adapter, returning early if there is no
	 * adapter or columns are already set. For example, a 1080 px grid with 100 px thumbnails and 8
	 * px spacing gives 1080 / 108 = 10 columns, and each tile is 1080 / 10 - 8 = 100 px high. A
	 * grid narrower than one tile plus spacing gives 0 columns, so nothing is set and a later
	 * layout pass tries again.
	 */
	protected void resizeGridAdapter() {
		if(gridAdapter != null && gridAdapter.getNumColumns() == 0){
			// The integer division already truncates, so the floor leaves the value unchanged.
			final int numColumns = (int) Math.floor(grid.getWidth() / (mImageThumbSize + mImageThumbSpacing) / 1f);
			if (numColumns > 0) {
				final int columnWidth = grid.getWidth() / numColumns - mImageThumbSpacing;
				gridAdapter.setNumColumns(numColumns);
				gridAdapter.setItemHeight(columnWidth);
			}
		}
	}
	/**
	 * Shows one center-cropped RecyclingImageView per result, at the height set by setItemHeight.
	 */
	private class GridAdapter extends BaseAdapter{

		public List<Object> listImages;
		private final Context mContext;
		private int mItemHeight = 0;
		private int mActionBarHeight = 0;
		private int mNumColumns = 0;
		private AbsListView.LayoutParams mImageViewLayoutParams;
		

	    public GridAdapter(Context context,List<Object> files) {
	        super();
	        this.mContext = context;
	        this.listImages = files;
	        // Until setItemHeight runs, tiles use MATCH_PARENT in both dimensions.
	        this.mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT , AbsListView.LayoutParams.MATCH_PARENT);
	    }
	    @Override
	    public int getCount() {
	        return listImages.size();
	    }
	    @Override
	    public Object getItem(int position) {
	        return listImages.get(position);
	    }
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			final ImageView imageView;
	        // Only new views get the scale type and params; recycled views keep the ones they
	        // already have.
	        if (convertView == null) {
	            imageView = new RecyclingImageView(mContext);
	            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            imageView.setLayoutParams(mImageViewLayoutParams);
	        } else {
	            imageView = (ImageView) convertView;
	        }
			// A recycled view can still carry the height from before setItemHeight changed it, so
			// the current params are applied again.
			if(imageView.getLayoutParams().height != mItemHeight) {
				imageView.setLayoutParams(mImageViewLayoutParams);
			}
			GoogleImageBean imageBean = (GoogleImageBean) listImages.get(position);
			// Loads the thumbnail URL, not the full image; the loading drawable shows until the
			// thumbnail arrives.
			GoogleImageSearch.this.mImageFetcher.loadImage(imageBean.getThumbUrl(),imageView, false);
 	        
 	       return imageView;
	    }
		/**
		 * Ignores a repeated height. Otherwise it rebuilds the shared params, tells ImageFetcher
		 * the new size and redraws, so that getView applies the new height.
		 */
		public void setItemHeight(int height) {
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT , mItemHeight);
			GoogleImageSearch.this.mImageFetcher.setImageSize(height);
			notifyDataSetChanged();
		}
		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}
		
		public int getNumColumns() {
			return mNumColumns;
		}
	}
	
	/**
	 * Maps each result's tbUrl and url strings to a GoogleImageBean, keeping response order. An
	 * empty array gives an empty list. If any entry lacks either key, the method returns null for
	 * the whole page rather than a partial list.
	 */
	public ArrayList<Object> getImageList(JSONArray resultArray){
		ArrayList<Object> listImages = new ArrayList<Object>();
		try {
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject obj = resultArray.getJSONObject(i);
				GoogleImageBean bean = new GoogleImageBean();
				bean.setThumbUrl(obj.getString("tbUrl"));
				bean.setImageUrl(obj.getString("url"));
				System.out.println("Thumb URL => "+obj.getString("tbUrl"));
				listImages.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listImages= null;
		}
		return listImages;
	}

	/**
	 * Sizes the new adapter right away, in case layout has already happened.
	 */
	public void SetListViewAdapter(ArrayList<Object> images){
		gridAdapter = new GridAdapter(this, images);
		grid.setAdapter(gridAdapter);
		resizeGridAdapter();
	}
	
	/**
	 * Detaches the adapter before clearing the shared list so the grid does not read it while it
	 * is emptied. Uri.encode puts the text in query-string form, e.g. 'red car' becomes
	 * 'red%20car'. Resetting error stops an earlier failed search from blocking this one.
	 */
	private void btnSearchClick() {
		grid.setAdapter(null);
		list.clear();
		
		FileManager.clearCache();
		
		strSearch = txtSearchText.getText().toString();
        strSearch=  Uri.encode(strSearch);
        System.out.println("Search string => "+strSearch);
        error = false;
        new getImagesTask().execute();
	}

	/**
	 * Downloads imageBean's full-size image to the FILE_PATH file behind a modal progress dialog,
	 * then returns RESULT_OK or RESULT_CANCELED and closes the activity.
	 */
	class RetrieveImageTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		private Exception exception;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(GoogleImageSearch.this, Strings.get(R.string.loading), Strings.get(R.string.please_wait) + "...");
		}

		protected Void doInBackground(Void... urls) {
			
			Debugger.print("Starting");
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GoogleImageSearch.this);
			// The destination is the file named by the FILE_PATH preference; the download
			// overwrites it.
			File f = new File(prefs.getString("FILE_PATH", null));
			
			try {

				InputStream is = new URL(imageBean.getImageUrl()).openStream();
				OutputStream os = new FileOutputStream(f);

				// Any failure is stored in exception, which decides the result code in
				// onPostExecute.
				Utils.CopyStream(is, os);
				os.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				exception = e;
			} catch (Exception ex) {
				ex.printStackTrace();
				exception = ex;
			}
			Debugger.print("Finished");

			return null;
		}

		protected void onPostExecute(Void v) {
			Debugger.print("Closing");
			dialog.dismiss();
			// RESULT_OK is returned only when the download completed without an exception.
			GoogleImageSearch.this.setResult(exception == null ? RESULT_OK : RESULT_CANCELED);
			GoogleImageSearch.this.finish();
		}
	}

	// Fetches eight pages of eight search results each
	public class getImagesTask extends AsyncTask<Void, Void, Void>{

		/**
		 * One parsed response per request, indexed by the loop counter; a page that fails leaves
		 * its field null.
		 */
		JSONObject json1,json2,json3,json4,json5,json6,json7,json8;

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(GoogleImageSearch.this, "", Strings.get(R.string.please_wait) +"...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Requests run one after another; a failed page sets error, but the loop still fetches
			// the remaining pages.
			for(int ii = 0; ii < 8; ii++){
				try {
					// The imagesearch.server system property can replace the server base. Each
					// request asks for 8 results starting at 8*ii + 8*page, so with page 0 the
					// starts are 0, 8, ..., 56, and pass 3 asks for results 24 to 31.
					URL url = new URL(System.getProperty("imagesearch.server", "https://ajax.googleapis.com") + "/ajax/services/search/images?v=1.0&q="+strSearch+"&rsz=8&start="+(8*ii + 8*page));
					URLConnection connection = url.openConnection();

					String line;
					StringBuilder builder = new StringBuilder();
					// Lines are joined without separators, which does not change how the JSON
					// parses.
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					while((line = reader.readLine()) != null) {
						builder.append(line);
					}
					System.out.println("Builder string => "+builder.toString());
					switch (ii) {
					case 0:
						json1 = new JSONObject(builder.toString());
						break;
					case 1:
						json2 = new JSONObject(builder.toString());
						break;
					case 2:
						json3 = new JSONObject(builder.toString());
						break;
					case 3:
						json4 = new JSONObject(builder.toString());
						break;
					case 4:
						json5 = new JSONObject(builder.toString());
						break;
					case 5:
						json6 = new JSONObject(builder.toString());
						break;	
					case 6:
						json7 = new JSONObject(builder.toString());
						break;
					case 7:
						json8 = new JSONObject(builder.toString());
						break;				
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					 error = true;
				} catch (IOException e) {
					e.printStackTrace();
					 error = true;
				} catch (JSONException e) {
					e.printStackTrace();
					 error = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			// If any page failed, all results are dropped and the grid stays empty after
			// btnSearchClick cleared it.
			if(error){
				return;
			}
			try {
				// Appends the pages in request order, so grid positions follow result order.
				for(int i = 0; i < 8; i++){
					JSONObject responseObject = null;
					switch (i) {
					case 0:
						responseObject = json1.getJSONObject("responseData");
						break;
					case 1:
						responseObject = json2.getJSONObject("responseData");
						break;
					case 2:
						responseObject = json3.getJSONObject("responseData");
						break;
					case 3:
						responseObject = json4.getJSONObject("responseData");
						break;
					case 4:
						responseObject = json5.getJSONObject("responseData");
						break;
					case 5:
						responseObject = json6.getJSONObject("responseData");
						break;	
					case 6:
						responseObject = json7.getJSONObject("responseData");
						break;
					case 7:
						responseObject = json8.getJSONObject("responseData");
						break;				
					}
					JSONArray resultArray = responseObject.getJSONArray("results");
					ArrayList<Object> listImages= getImageList(resultArray);
					for(Object o : listImages){
						list.add(o);
					}
				}

				// Runs only after all eight pages are appended; a JSONException skips it, so no
				// grid is shown.
				SetListViewAdapter(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
