/*
 * Talks to the ColourLovers web API for colors, palettes and patterns. The URL builders add
 * format=json and a result count (plus widths for palettes and keywords for searches); getColors,
 * getPalettes and getPatterns each start an AsyncTask that reads the whole response, parses its
 * top-level JSON array into Colour, Palette or Pattern objects, and hands the list to a listener.
 * Palette and pattern tasks also cache each item's image under the Extra folder through
 * FileManager, keyed by the item id, and replace imageUrl with the local path. Errors are only
 * logged, so the listener receives whatever was parsed before the failure, possibly an empty list.
 */
package custom.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import com.drabelio.sketch.FileManager;
import com.drabelio.sketch.HSLColor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
  * http://www.colourlovers.com/api
  * InputParams are Strings unless otherwise marked
  *
 */
public class ColourLovers{

    //BASE URLs
    public static final String BASE_URL = "http://www.colourlovers.com/api/";
    /**
     * Endpoint URLs meant to be passed as base_url to the URL builders below, which append the
     * query string.
     */
    public static final String COLORS = BASE_URL+"/colors";
    public static final String COLORS_NEW = BASE_URL+"/colors/new";
    public static final String COLORS_TOP = BASE_URL+"/colors/top";
    public static final String COLORS_RANDOM = BASE_URL+"/colors/random";
    public static final String COLOR = BASE_URL+"/color/6B4106";
    public static final String PALETTES = BASE_URL+"/palettes";
    public static final String PALETTES_NEW = BASE_URL+"/palettes/new";
    public static final String PALETTES_TOP = BASE_URL+"/palettes/top";
    public static final String PALETTES_RANDOM = BASE_URL+"/palettes/random";
    public static final String PATTERNS = BASE_URL+"/patterns";
    public static final String PATTERNS_NEW = BASE_URL+"/patterns/new";
    public static final String PATTERNS_TOP = BASE_URL+"/patterns/top";
    public static final String PATTERNS_RANDOM = BASE_URL+"/patterns/random";

    //COLOR PARAMETERS
    public static final String KEYWORDS = "keywords";    //String - terms to search for, separated by spaces
    /**
     * Query parameter names; the builders use RESULTS, FORMAT, KEYWORDS and SHOW_PALETTE_WIDTHS.
     */
    public static final String RESULTS = "numResults";        //Integer - max number of results returned
    public static final String ORDER = "orderCol";     //new, score (top), numViews, numVotes, dateCreated (new)
    public static final String SORT = "sortBy";      //DESC, ASC
    /**
     * Also read as the JSON key of each color's hex string in GetColorsJSONTask, since the value
     * is the same.
     */
    public static final String HEX = "hex";          //6-digit hexadecimal color value (no leading #)
    public static final String HEX_LOGIC = "hexLogic";    //AND, OR
    public static final String HUE_OPTION = "hueOption"; //Single hueRange, Comparable to (multiple hueRanges)
    public static final String HUE_RANGE = "hueRange"; //Integer range (spaces separate minimum from maximum [0 - 360]
    public static final String BRIGHT_RANGE = "briRange";      //Integer range (minimum to maximum [0 - 100]
    public static final String LOVER = "lover";        //String - ColourLovers User Name to limit results to
    /**
     * getPalettesUrl always sends this as 1, because the palette parser reads colorWidths and
     * stops at the first palette that lacks it.
     */
    public static final String SHOW_PALETTE_WIDTHS = "showPaletteWidths";           //Boolean
    /**
     * The builders always request json, the only format the tasks can parse.
     */
    public static final String FORMAT = "format";      //json, jsonp, php, xml, or tsv
    //PARAMETERS MAY CONTAIN MORE OPTIONS THAN THOSE ABOVE

    //COLOR TAG ref
    public static final String ID_TAG = "id";
    public static final String TITLE_TAG = "title";
    /**
     * For palettes and patterns this key holds an array of hex strings without a leading '#'.
     */
    public static final String COLORS_TAG = "colors";
    public static final String RGB_TAG = "rgb";
    public static final String HEX_TAG = "hex";
    public static final String RED_TAG = "red";
    public static final String GREEN_TAG = "green";
    public static final String BLUE_TAG = "blue";
    public static final String HSV_TAG = "hsv";
    public static final String HUE_TAG = "hue";
    public static final String SATURATION_TAG = "saturation";
    public static final String VALUE_TAG = "value";

    //PALETTE TAG ref
    public static final String PALETTES_TAG = "palettes";
    public static final String PALETTE_TAG = "palette";
    public static final String IMAGE_URL = "imageUrl";
    /**
     * Array of width values matched by index with the palette's colors.
     */
    public static final String COLOR_WIDTHS_TAG = "colorWidths";

    //PATTERN TAG ref
    public static final String PATTERNS_TAG = "patterns";
    public static final String PATTERN_TAG = "pattern";
    public static final String COLOR_TAG = "color";




    /**
     * Every member is static, so no instance is needed.
     */
    public ColourLovers() { }





    /**
     * Retrieves Colors and returns to you via a Listener
     * @param url
     * @param listener
     */
    public static void getColors(String url, OnColorsCompletionListener listener){
        // The url and listener travel as AsyncTask Object parameters; doInBackground reads them by
        // position, index 0 as the URL string and index 1 as the listener, so the order here must
        // match.
        new GetColorsJSONTask().execute(url,listener);
    }

    /**
     * One color: title is empty when it comes from a palette or pattern, and color holds the ARGB
     * int produced by Color.parseColor.
     */
    public static class Colour{
        public String title = "";
        public int color;

        public Colour(String title){this.title = title;}
        public void set(int color){
            this.color = color;
        }
    }

    /**
     * Called from doInBackground, so it runs on the background thread; any work on views must be
     * posted to the UI thread by the implementer.
     */
    public interface OnColorsCompletionListener {
        void onCompletion(List<Colour> colors);
    }

    public static class GetColorsJSONTask extends AsyncTask<Object, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... objects) {
            //this stores all the retrieved colours
            List<Colour> colors = new LinkedList<>();
            try{
                // objects[0] must be a String and objects[1] an OnColorsCompletionListener; the
                // casts here and at the callback throw ClassCastException for other types.
                URL url = new URL((String) objects[0]);
                URLConnection conn = url.openConnection();

                //response reading
                StringBuilder sb = new StringBuilder();
                // readLine drops line breaks, so the lines are joined without separators before
                // parsing; this does not change the JSON.
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while((line = rd.readLine())!= null){
                    sb.append(line);
                    Debugger.print(line);
                }

                JSONArray result = null;
                try {
                    // The response must be a top-level JSON array; anything else throws
                    // JSONException and leaves the list empty.
                    result = new JSONArray(sb.toString());

                    // A JSONException on any item ends the loop, keeping the colors added before
                    // it.
                    for(int i=0; i<result.length(); i++){
                        JSONObject color = result.getJSONObject(i);
                        Colour c = new Colour(color.getString(TITLE_TAG));
                        // The API gives six hex digits without '#', so it is prefixed; parseColor
                        // makes such a color fully opaque.
                        c.set(Color.parseColor("#"+color.getString(HEX)));
                        colors.add(c);
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            catch(MalformedURLException ex){ ex.printStackTrace(); }
            catch (IOException ex){ ex.printStackTrace(); }

            //callback
            OnColorsCompletionListener listener = (OnColorsCompletionListener)objects[1];
            // The listener gets the list even when it is empty or partial after an error.
            listener.onCompletion(colors);
            //-----
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
    /**
     * Example: getColorsUrl(COLORS_TOP, 5) returns COLORS_TOP followed by
     * ?format=json&numResults=5.
     */
    public static String getColorsUrl(String base_url, int no_colours){
        StringBuilder str = new StringBuilder();
        str.append(base_url);
        str.append("?"); str.append(FORMAT); str.append("="); str.append("json");
        str.append("&"); str.append(RESULTS); str.append("="); str.append(no_colours);
        return str.toString();
    }
    /**
     * Example: keywords "sky blue" with 10 results appends &keywords=sky+blue to the getColorsUrl
     * result.
     */
    public static String getColorsSearchUrl(String base_url, String keywords, int no_results){
        StringBuilder str;
        str = new StringBuilder(getColorsUrl(base_url,no_results));
        str.append("&"); str.append(KEYWORDS); str.append("="); str.append(encodeKeywords(keywords));
        return str.toString();
    }

    // True if the name is a single file name with no directory parts
    private static boolean isFileName(String name){
        // File.getName keeps only the part after the last '/', so any slash makes the comparison
        // fail; backslashes, '.' and '..' are rejected separately. Example: "123" passes, "a/b"
        // does not.
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
    }

    // Encodes search terms for use as a query parameter value (spaces become '+')
    private static String encodeKeywords(String keywords){
        try {
            // URLEncoder also escapes characters such as '&' and '=' that would otherwise break
            // the query string.
            return URLEncoder.encode(keywords, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a charset every Java platform must support, so this branch, which replaces
            // only spaces, is not expected to run.
            return keywords.replace(" ","+");
        }
    }


    /**
     * Retrieves Palettes and returns to you via a listener
     * @param url
     * @param listener
     */
    public static void getPalettes(String url, OnPalettesCompletionListener listener){
        // Same argument order rule as getColors: URL string first, listener second.
        new GetPalettesJSONTask().execute(url,listener);
    }
    public interface OnPalettesCompletionListener{
        void onCompletion(List<Palette> palettes);
    }

    /**
     * colors and widths are parallel lists, matched by index.
     */
    public static class Palette{
        public String title = "";
        public List<Colour> colors = new LinkedList<>();
        public List<Float> widths = new LinkedList<>();
        public String imageUrl = "";

        public Palette(String title){
            this.title = title;
        }
        public void addColor(Colour color){
            this.colors.add(color);
        }
        public void addWidth(float width){
            this.widths.add(width);
        }
        public void setImageUrl(String imageUrl){
            this.imageUrl = imageUrl;
        }

        /**
         * Sums each color's width times the third HSL component; it is a weighted average only
         * when the widths add up to 1. Example: widths 0.5 and 0.5 with values 0.2 and 0.8 give
         * 0.5. widths needs at least as many entries as colors.
         */
        public float getAverageBrightness(){
            float brightness = 0;
            for (int i = 0; i < colors.size(); i++){
                float[] hsl = new float[3];
                HSLColor.fromRGB(colors.get(i).color, hsl);
                brightness += widths.get(i)*hsl[2];
            }
            return brightness;
        }
    }

    /**
     * Like GetColorsJSONTask, but builds Palette objects with colors, widths and an image URL, and
     * caches each image locally.
     */
    public static class GetPalettesJSONTask extends AsyncTask<Object, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... objects) {
            //this stores all the retrieved palettes
            List<Palette> palettes = new LinkedList<>();
            try{
                URL url = new URL((String) objects[0]);
                URLConnection conn = url.openConnection();

                //response reading
                StringBuilder sb = new StringBuilder();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while((line = rd.readLine())!= null){
                    sb.append(line);
                    Debugger.print(line);
                }

                JSONArray result = null;
                try {
                    result = new JSONArray(sb.toString());

                    for(int i=0; i<result.length(); i++){
                        JSONObject palette = result.getJSONObject(i);
                        Palette p = new Palette(palette.getString(TITLE_TAG));

                        // Each entry is a bare hex string, turned into an untitled Colour.
                        JSONArray colors = palette.getJSONArray(COLORS_TAG);
                        for(int j=0; j<colors.length(); j++){
                            Colour c = new Colour("");
                            c.set(Color.parseColor("#"+colors.getString(j)));
                            p.addColor(c);
                        }

                        // Widths are read as strings and parsed with Float.valueOf; a missing
                        // colorWidths array throws JSONException and ends parsing.
                        JSONArray widths = palette.getJSONArray(COLOR_WIDTHS_TAG);
                        for(int j=0; j<widths.length(); j++){
                            p.addWidth(Float.valueOf(widths.getString(j)));
                        }

                        p.setImageUrl(palette.getString(IMAGE_URL));

                        //save the image locally
                        String id = palette.getString(ID_TAG);
                        // Ids that are not a plain file name skip caching and keep the remote
                        // imageUrl.
                        boolean storable = isFileName(id);
                        // The image is downloaded only when no cached file with this id exists;
                        // otherwise the else branch takes FileManager's path for the existing
                        // file.
                        if(storable && !FileManager.fileExists("Extra",id))
                        {
                            // An IOException while downloading goes to the outer catch, so the
                            // palettes after this one are not parsed.
                            InputStream is = new URL(p.imageUrl).openStream();
                            Bitmap bm = BitmapFactory.decodeStream(is);
                            // If the bytes cannot be decoded the remote URL stays in imageUrl.
                            if(bm != null)
                            {
                                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // Re-encodes as JPEG at quality 100 whatever the source format
                                // was.
                                bm.compress(format, 100, stream);
                                byte[] bytes = stream.toByteArray();
                                // imageUrl now holds the value FileManager.save returns instead of
                                // the remote address.
                                String filepath = FileManager.save("Extra", id, bytes);
                                p.imageUrl = filepath;
                            }
                        }
                        else if(storable) p.imageUrl = FileManager.getFilePath("Extra",id);

                        //add palette to list
                        palettes.add(p);
                    }

                } catch (JSONException ex) {
                    // Palettes parsed before the error are still delivered.
                    ex.printStackTrace();
                }
            }
            catch(MalformedURLException ex){ ex.printStackTrace(); }
            catch (IOException ex){ ex.printStackTrace(); }

            //callback
            OnPalettesCompletionListener listener = (OnPalettesCompletionListener)objects[1];
            // Runs on the background thread, like the colors callback.
            listener.onCompletion(palettes);
            //-----
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
    public static String getPalettesUrl(String base_url, int no_palettes){
        StringBuilder str = new StringBuilder();
        str.append(base_url);
        str.append("?"); str.append(FORMAT); str.append("="); str.append("json");
        str.append("&"); str.append(RESULTS); str.append("="); str.append(no_palettes);
        // Requests colorWidths, which GetPalettesJSONTask requires for every palette.
        str.append("&"); str.append(SHOW_PALETTE_WIDTHS); str.append("="); str.append(1);
        return str.toString();
    }
    /**
     * Same as getPalettesUrl plus the encoded keywords, e.g. &keywords=sky+blue.
     */
    public static String getPalettesSearchUrl(String base_url, String keywords, int no_results){
        StringBuilder str;
        str = new StringBuilder(getPalettesUrl(base_url,no_results));
        str.append("&"); str.append(KEYWORDS); str.append("="); str.append(encodeKeywords(keywords));
        return str.toString();
    }


    /**
     * Retrieves Patterns and returns to you via a listener
     * @param url
     * @param listener
     */
    public static void getPatterns(String url, OnPatternsCompletionListener listener){
        // URL string first, listener second, matching the casts in GetPatternsJSONTask.
        new GetPatternsJSONTask().execute(url,listener);
    }
    public interface OnPatternsCompletionListener{
        void onCompletion(List<Pattern> patterns);
    }

    /**
     * Like Palette but without widths.
     */
    public static class Pattern{
        public String title = "";
        public List<Colour> colors = new LinkedList<>();
        public String imageUrl = "";

        public Pattern(String title){
            this.title = title;
        }
        public void addColor(Colour color){
            this.colors.add(color);
        }
        public void setImageUrl(String imageUrl){
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Same flow as GetPalettesJSONTask, without the widths step; each pattern image is cached
     * under the Extra folder keyed by its id.
     */
    public static class GetPatternsJSONTask extends AsyncTask<Object, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... objects) {
            //this stores all the retrieved patterns
            List<Pattern> patterns = new LinkedList<>();
            try{
                URL url = new URL((String) objects[0]);
                URLConnection conn = url.openConnection();

                //response reading
                StringBuilder sb = new StringBuilder();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while((line = rd.readLine())!= null){
                    sb.append(line);
                    Debugger.print(line);
                }

                JSONArray result = null;
                try {
                    result = new JSONArray(sb.toString());

                    for(int i=0; i<result.length(); i++){
                        JSONObject pattern = result.getJSONObject(i);
                        Pattern p = new Pattern(pattern.getString(TITLE_TAG));

                        JSONArray colors = pattern.getJSONArray(COLORS_TAG);
                        for(int j=0; j<colors.length(); j++){
                            Colour c = new Colour("");
                            c.set(Color.parseColor("#"+colors.getString(j)));
                            p.addColor(c);
                        }

                        p.setImageUrl(pattern.getString(IMAGE_URL));

                        //save the image locally
                        String id = pattern.getString(ID_TAG);
                        // Same caching rule as palettes: only plain file-name ids are stored
                        // locally.
                        boolean storable = isFileName(id);
                        if(storable && !FileManager.fileExists("Extra",id))
                        {
                            // A failed download here ends the task through the outer IOException
                            // catch, with the patterns parsed so far still delivered.
                            InputStream is = new URL(p.imageUrl).openStream();
                            Bitmap bm = BitmapFactory.decodeStream(is);
                            if(bm != null)
                            {
                                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bm.compress(format, 100, stream);
                                byte[] bytes = stream.toByteArray();
                                String filepath = FileManager.save("Extra", id, bytes);
                                p.imageUrl = filepath;
                            }
                        }
                        else if(storable) p.imageUrl = FileManager.getFilePath("Extra",id);

                        //add pattern to list
                        patterns.add(p);
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            catch(MalformedURLException ex){ ex.printStackTrace(); }
            catch (IOException ex){ ex.printStackTrace(); }

            //callback
            OnPatternsCompletionListener listener = (OnPatternsCompletionListener)objects[1];
            // Called on the background thread with the possibly partial list.
            listener.onCompletion(patterns);
            //-----
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
    /**
     * Builds the same format=json and numResults query as getColorsUrl; unlike getPalettesUrl it
     * adds no widths flag.
     */
    public static String getPatternsUrl(String base_url, int no_palettes){
        StringBuilder str = new StringBuilder();
        str.append(base_url);
        str.append("?"); str.append(FORMAT); str.append("="); str.append("json");
        str.append("&"); str.append(RESULTS); str.append("="); str.append(no_palettes);
        return str.toString();
    }

}
