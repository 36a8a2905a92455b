/*
 * Builds a grid of thumbnails for the images listed by the server. onCreate sets up an
 * ImageFetcher whose memory cache gets a quarter of the app's maximum memory, shows an empty grid
 * and starts ListImagesTask. The task downloads the listing off the main thread, stores the raw
 * bytes through FileManager and parses each entry's url. Back on the main thread the list replaces
 * urls and a new GridAdapter is attached, whose cells each ask the fetcher to load their url.
 */
package com.dalvetec.infinitestudio;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvetec.infinitestudio.image.ImageCache;
import com.dalvetec.infinitestudio.image.ImageFetcher;
import com.dalvetec.infinitestudio.image.RecyclingImageView;
import com.dalvetec.infinitestudio.image.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the images uploaded to the painter server: their list from listImages.php is saved as
 * Extra/uploads.json, as Gallery saves it, and each entry's "url" is shown in a grid of thumbnails.
 */
public class OnlineGallery extends FragmentActivity {

	private GridView grid;
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;
	/**
	 * Starts empty so the grid has no cells until the listing arrives; onPostExecute replaces it
	 * rather than appending to it.
	 */
	private List<String> urls = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "online");
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.loading);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		grid = new GridView(this);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(mImageThumbSize);
		setContentView(grid);
		new ListImagesTask().execute();
	}

	class ListImagesTask extends AsyncTask<Void, Void, List<String>> {

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> list = new ArrayList<String>();
			try {
				// The server base can be changed through the painter.server system property.
				InputStream is = new URL(System.getProperty("painter.server", "http://www.painter-server.example") + "/listImages.php").openStream();
				ByteArrayOutputStream json = new ByteArrayOutputStream();
				Utils.CopyStream(is, json);
				is.close();
				// The raw bytes are saved before parsing, so a listing that fails to parse is
				// still written.
				FileManager.save(FileManager.getExtraPath(), "uploads.json", json.toByteArray());
				JSONArray images = new JSONArray(json.toString("UTF-8"));
				for (int i = 0; i < images.length(); i++) {
					// getJSONObject and getString throw JSONException on an entry that is not an
					// object or has no url; the catch below then returns the urls gathered up to
					// that entry.
					list.add(images.getJSONObject(i).getString("url"));
				}
			} catch (IOException e) {
				// On any failure the returned list holds what was parsed before it, possibly
				// nothing, and the grid shows that many cells.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<String> list) {
			// Runs on the main thread, so swapping urls and the adapter here cannot race with
			// getView.
			urls = list;
			grid.setAdapter(new GridAdapter());
		}
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new RecyclingImageView(OnlineGallery.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Height is fixed to the thumbnail size; the width fills the auto-fit column set
				// in onCreate.
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mImageThumbSize));
			}
			// false marks each entry as a URL to download; the fetcher tags the view with it, so a
			// recycled cell ignores a result meant for its earlier url.
			mImageFetcher.loadImage(urls.get(position), imageView, false);
			return imageView;
		}
	}
}
