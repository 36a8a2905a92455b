/*
 * Builds query URLs for a remote color API and fetches its JSON lists of colors, palettes and
 * patterns on background AsyncTasks. Each getX method starts its task with the URL and a listener
 * as positional params. The task's doInBackground reads the whole response, parses each entry into
 * Colour, Palette or Pattern objects and passes the list to the listener. The palette and pattern
 * tasks also cache each entry's image as a JPEG named after its id in FileManager's extra path.
 * They reuse a file that already exists and point imageUrl at the local path. Caught JSON and IO
 * errors are printed, and the entries parsed so far are still delivered.
 */
package com.dalvetec.infinitestudio.color;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColourLovers {
	
	/**
	 * The server root can be overridden through the colourlovers.server system property, and every
	 * endpoint constant below is built from it.
	 */
	public static final String BASE_URL = System.getProperty("colourlovers.server", "http://www.colourlovers.com") + "/api/";
	
	public static final String COLORS = BASE_URL + "/colors";
	public static final String COLORS_NEW = BASE_URL + "/colors/new";
	public static final String COLORS_TOP = BASE_URL + "/colors/top";
	public static final String COLORS_RANDOM = BASE_URL + "/colors/random";
	
	public static final String PALETTES = BASE_URL + "/palettes";
	public static final String PALETTES_NEW = BASE_URL + "/palettes/new";
	public static final String PALETTES_TOP = BASE_URL + "/palettes/top";
	public static final String PALETTES_RANDOM = BASE_URL + "/palettes/random";
	
	public static final String PATTERNS = BASE_URL + "/patterns";
	public static final String PATTERNS_NEW = BASE_URL + "/patterns/new";
	public static final String PATTERNS_TOP = BASE_URL + "/patterns/top";
	public static final String PATTERNS_RANDOM = BASE_URL + "/patterns/random";
	public static final String COLOR = BASE_URL + "/color/6B4106";
	
	public static final String LOVER = "lover";
	
	public static final String RESULTS = "numResults";
	
	public static final String FORMAT = "format";
	
	public static final String SHOW_PALETTE_WIDTHS = "showPaletteWidths";
	
	public static final String SORT = "sortBy";
	public static final String ORDER = "orderCol";
	public static final String HUE_OPTION = "hueOption";
	public static final String HUE_RANGE = "hueRange";
	public static final String BRIGHT_RANGE = "briRange";
	
	public static final String HEX_LOGIC = "hexLogic";
	public static final String HEX = "hex";
	
	public static final String KEYWORDS = "keywords";
	
	/**
	 * Example: getColorsUrl(COLORS_TOP, 20) appends ?format=json&numResults=20, and the search
	 * variant extends that result.
	 */
	public static String getColorsUrl(String url, int results){
		return url 
			+ "?" + FORMAT + "=" + "json"
			+ "&" + RESULTS + "=" + results;
	}
	
	/**
	 * Only spaces in keywords are turned into +, and other characters are appended as given, so
	 * "deep sea" yields &keywords=deep+sea.
	 */
	public static String getColorsSearchUrl(String url, String keywords, int results){
		return getColorsUrl(url, results) + "&" + KEYWORDS + "=" + keywords.replace(" ", "+");
	}
	
	/**
	 * Adds showPaletteWidths=1 to the colors query. GetPalettesJSONTask reads a colorWidths array
	 * from every entry, and a missing one ends parsing at that entry.
	 */
	public static String getPalettesUrl(String url, int results){
		return url
			+ "?" + FORMAT + "=" + "json"
			+ "&" + RESULTS + "=" + results
			+ "&" + SHOW_PALETTE_WIDTHS + "=" + 1;
	}
	
	public static String getPalettesSearchUrl(String url, String keywords, int results){
		return getPalettesUrl(url, results) + "&" + KEYWORDS + "=" + keywords.replace(" ", "+");
	}
	
	public static String getPatternsUrl(String url, int results){
		return url 
			+ "?" + FORMAT + "=" + "json"
			+ "&" + RESULTS + "=" + results;
	}
	
	/**
	 * Returns true only for a single path segment: null, empty, "." and ".." are rejected, and
	 * "a/b" fails because File.getName returns "b". Entry ids must pass this check before they are
	 * used as cache file names.
	 */
	private static boolean isPlainFileName(String name){
		return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
			&& new File(name).getName().equals(name);
	}
	
	public static final String COLORS_TAG = "colors";
	public static final String PALETTES_TAG = "palettes";
	public static final String PALETTE_TAG = "palette";
	public static final String PATTERNS_TAG = "patterns";
	public static final String PATTERN_TAG = "pattern";
	
	public static final String TITLE_TAG = "title";
	public static final String ID_TAG = "id";
	public static final String COLOR_TAG = "color";
	
	public static final String HEX_TAG = "hex";
	public static final String RGB_TAG = "rgb";
	public static final String RED_TAG = "red";
	public static final String GREEN_TAG = "green";
	public static final String BLUE_TAG = "blue";
	public static final String HSV_TAG = "hsv";
	public static final String HUE_TAG = "hue";
	public static final String SATURATION_TAG = "saturation";
	public static final String VALUE_TAG = "value";
	public static final String COLOR_WIDTHS_TAG = "colorWidths";
	public static final String IMAGE_URL = "imageUrl";
	
	/**
	 * Holds a title plus a packed ARGB int, and the tasks fill color from Color.parseColor on a
	 * hex string with # prepended.
	 */
	public static class Colour{
		
		public String title = "";
		public int color;
		
		public Colour(String title){
			this.title = title;
		}
		
		public void set(int color){
			this.color = color;
		}
		
	}
	
	public static class Palette{
		
		public String title = "";
		/**
		 * colors and widths are filled in entry order, and widths[i] belongs to colors[i].
		 */
		public List<Colour> colors = new LinkedList<>();
		public List<Float> widths = new LinkedList<>();
		public String imageUrl = "";
		
		public Palette(String title){
			this.title = title;
		}
		
		public void addColor(Colour color){
			colors.add(color);
		}
		
		public void addWidth(float width){
			widths.add(width);
		}
		
		public void setImageUrl(String imageUrl){
			this.imageUrl = imageUrl;
		}
		
		/**
		 * Returns a weighted sum of each color's third HSL component times its width, which is a
		 * true average only when the widths add up to 1. Example: components 0.2 and 0.8 with
		 * widths 0.5 each give 0.5. It needs at least as many widths as colors and returns 0 for
		 * an empty palette.
		 */
		public float getAverageBrightness(){
			float brightness = 0f;
			float[] hsl = null;
			for(int i = 0; i < colors.size(); i++){
				hsl = new float[3];
				HSLColor.fromRGB(colors.get(i).color, hsl);
				brightness += hsl[2] * widths.get(i);
			}
			return brightness;
		}
		
	}
	
	public static class Pattern{
		
		public String title = "";
		public List<Colour> colors = new LinkedList<>();
		public String imageUrl = "";
		
		public Pattern(String title){
			this.title = title;
		}
		
		public void addColor(Colour color){
			colors.add(color);
		}
		
		public void setImageUrl(String imageUrl){
			this.imageUrl = imageUrl;
		}
		
	}
	
	/**
	 * @param url
	 * @param action
	 * 
	 * @use ColourLovers.getPalettes(url, new ColourLovers.OnPalettesCompletionListener(){
	 * 
	 * 		public void onCompletion(List<Palette> palettes){
	 * 			
	 * 		}
	 * 
	 * });
	 * 
	 */
	public static void getPalettes(String url, OnPalettesCompletionListener action){
		// Argument order matters, because doInBackground casts params[0] to the URL string and
		// params[1] to the listener. AsyncTask.execute must be called on the UI thread.
		new GetPalettesJSONTask().execute(url, action);
	}

	/**
	 * Called from doInBackground, so onCompletion runs on the worker thread and must pass any UI
	 * work back to the main thread itself.
	 */
	public interface OnPalettesCompletionListener{
		void onCompletion(List<Palette> palettes);
	}
	
	/**
	 * Keeps no state of its own and takes everything through params, so each request needs a new
	 * instance, since an AsyncTask runs only one execute.
	 */
	public static class GetPalettesJSONTask extends AsyncTask<Object, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			List<Palette> palettes = new LinkedList<>();
			try {
				URL url = new URL((String)params[0]);
				URLConnection connection = url.openConnection();
				StringBuilder s = new StringBuilder();
				// Lines are appended without separators, which leaves the JSON intact because line
				// breaks are only whitespace there.
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line = null;
				while((line = reader.readLine()) != null){
					s.append(line);
					Debugger.print(line);
				}
				// The inner catch covers parsing: a JSONException drops the current entry and all
				// later ones but keeps those already added.
				try {
					JSONArray ja = new JSONArray(s.toString());
					for(int i = 0; i < ja.length(); i++){
						JSONObject jo = ja.getJSONObject(i);
						Palette palette = new Palette(jo.getString(TITLE_TAG));
						JSONArray colors = jo.getJSONArray(COLORS_TAG);
						for(int j = 0; j < colors.length(); j++){
							Colour colour = new Colour("");
							// Hex values arrive without #, which Color.parseColor requires. A
							// malformed value throws an unchecked IllegalArgumentException that
							// neither catch handles.
							colour.set(Color.parseColor("#" + colors.getString(j)));
							palette.addColor(colour);
						}
						JSONArray widths = jo.getJSONArray(COLOR_WIDTHS_TAG);
						for(int j = 0; j < widths.length(); j++){
							palette.addWidth(Float.valueOf(widths.getString(j)));
						}
						palette.setImageUrl(jo.getString(IMAGE_URL));
						// SAVE AS FILE
						String id = jo.getString(ID_TAG);
						// An id that is not a plain file name keeps the remote imageUrl and skips
						// caching.
						if(!isPlainFileName(id)){
							palettes.add(palette);
							continue;
						}
						String filePath = null;
						// On a cache miss the image is downloaded, re-encoded as JPEG at quality
						// 100 and saved under the id, and the stored path replaces imageUrl. An
						// IOException from the download is caught by the outer handler and ends
						// the whole loop.
						if(!FileManager.fileExists(FileManager.getExtraPath(), id)){
							Bitmap bitmap =  BitmapFactory.decodeStream(new URL(palette.imageUrl).openStream());	
							// If decoding fails, the palette keeps its remote URL and nothing is
							// written, so a later request tries the download again.
							if(bitmap != null){
								Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
								int quality = 100;
								OutputStream stream = new ByteArrayOutputStream();
								bitmap.compress(format, quality, stream);
								byte[] byteArray = ((ByteArrayOutputStream)stream).toByteArray();
								filePath = FileManager.save(FileManager.getExtraPath(), id, byteArray);
								palette.setImageUrl(filePath);
							}
						}else{
							// On a cache hit there is no network access, and the existing file's
							// path replaces imageUrl.
							filePath = FileManager.getFilePath(FileManager.getExtraPath(), id);
							palette.setImageUrl(filePath);
						}
						palettes.add(palette);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// This point is also reached after caught URL, IO or JSON errors, so the listener then
			// receives an empty or partial list.
			OnPalettesCompletionListener action = (OnPalettesCompletionListener)params[1];
			action.onCompletion(palettes);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * @param url
	 * @param action
	 * 
	 * @use ColourLovers.getPatterns(url, new ColourLovers.OnPatternsCompletionListener(){
	 * 
	 * 		public void onCompletion(List<Pattern> patterns){
	 * 			
	 * 		}
	 * 
	 * });
	 * 
	 */
	public static void getPatterns(String url, OnPatternsCompletionListener action){
		// Uses the same positional params as getPalettes: the URL first, then the listener.
		new GetPatternsJSONTask().execute(url, action);
	}

	public interface OnPatternsCompletionListener{
		void onCompletion(List<Pattern> patterns);
	}
	
	/**
	 * Mirrors GetPalettesJSONTask without widths: the same read, parse, id check and JPEG cache in
	 * the extra path. A pattern and a palette with the same id therefore share one cached file.
	 */
	public static class GetPatternsJSONTask extends AsyncTask<Object, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			List<Pattern> patterns = new LinkedList<>();
			try {
				URL url = new URL((String)params[0]);
				URLConnection connection = url.openConnection();
				StringBuilder s = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line = null;
				while((line = reader.readLine()) != null){
					s.append(line);
					Debugger.print(line);
				}
				try {
					JSONArray ja = new JSONArray(s.toString());
					for(int i = 0; i < ja.length(); i++){
						JSONObject jo = ja.getJSONObject(i);
						Pattern pattern = new Pattern(jo.getString(TITLE_TAG));
						JSONArray colors = jo.getJSONArray(COLORS_TAG);
						for(int j = 0; j < colors.length(); j++){
							Colour colour = new Colour("");
							colour.set(Color.parseColor("#" + colors.getString(j)));
							pattern.addColor(colour);
						}
						pattern.setImageUrl(jo.getString(IMAGE_URL));
						// SAVE AS FILE
						String id = jo.getString(ID_TAG);
						if(!isPlainFileName(id)){
							patterns.add(pattern);
							continue;
						}
						String filePath = null;
						if(!FileManager.fileExists(FileManager.getExtraPath(), id)){
							Bitmap bitmap =  BitmapFactory.decodeStream(new URL(pattern.imageUrl).openStream());
							if(bitmap != null){
								Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
								int quality = 100;
								OutputStream stream = new ByteArrayOutputStream();
								bitmap.compress(format, quality, stream);
								byte[] byteArray = ((ByteArrayOutputStream)stream).toByteArray();
								filePath = FileManager.save(FileManager.getExtraPath(), id, byteArray);
								pattern.setImageUrl(filePath);
							}
						}else{
							filePath = FileManager.getFilePath(FileManager.getExtraPath(), id);
							pattern.setImageUrl(filePath);
						}
						patterns.add(pattern);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// An empty or partial list is delivered after caught errors, as in the palette task.
			OnPatternsCompletionListener action = (OnPatternsCompletionListener)params[1];
			action.onCompletion(patterns);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * @param url
	 * @param action
	 * 
	 * @use ColourLovers.getColors(url, new ColourLovers.OnColorsCompletionListener(){
	 * 
	 * 		public void onCompletion(List<Colour> colors){
	 * 			
	 * 		}
	 * 
	 * });
	 * 
	 */
	public static void getColors(String url, OnColorsCompletionListener action){
		new GetColorsJSONTask().execute(url, action);
	}

	public interface OnColorsCompletionListener{
		void onCompletion(List<Colour> colors);
	}
	
	/**
	 * Each entry gives only a title and a hex value, and no image is fetched or cached.
	 */
	public static class GetColorsJSONTask extends AsyncTask<Object, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			List<Colour> colors = new LinkedList<>();
			try {
				URL url = new URL((String)params[0]);
				URLConnection connection = url.openConnection();
				StringBuilder s = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line = null;
				while((line = reader.readLine()) != null){
					s.append(line);
					Debugger.print(line);
				}
				JSONArray ja = null;
				try {
					ja = new JSONArray(s.toString());
					for(int i = 0; i < ja.length(); i++){
						JSONObject jo = ja.getJSONObject(i);
						Colour colour = new Colour(jo.getString(TITLE_TAG));
						// The hex field has no leading #, so one is prepended before parsing.
						colour.set(Color.parseColor("#" + jo.getString(HEX_TAG)));
						colors.add(colour);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			OnColorsCompletionListener action = (OnColorsCompletionListener)params[1];
			action.onCompletion(colors);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	
}
