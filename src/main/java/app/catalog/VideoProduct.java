/*
 * Extends Product with the full detail of a video. parseVideo first runs the inherited parseJson,
 * then reads the descriptive fields and decodes the nested "additional_data" string. It builds the
 * stream file lists through parseFiles and turns the "tags" and "genres" objects into ProductTag
 * lists. parseFiles puts every file with a non-empty path into fileList and the files matching the
 * quality filter ("static", "adaptive" or "all") into playableFiles.
 */
package app.catalog;

import android.content.Context;

import com.welmenex.irib.market.models.ProductTag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoProduct extends Product {
  public String categoryId;
  public String userCategoryId;
  public String text;
  public String provider;
  public String year = "1398";
  public String image;
  public String demo;
  public String streamLink;
  public String payLink;
  public String subtitle;
  public String teaser;
  public int length;
  public int visits;
  public int userId = 0;
  public ArrayList<ProductTag> genres;
  public boolean isPack;
  public boolean hasSubtitles;
  public boolean isFree;
  public boolean owns;
  public List<StreamFile> fileList;
  /**
   * Starts empty so that callers get an empty list before parseFiles runs or when "files" is
   * absent; fileList stays null in those cases.
   */
  public List<StreamFile> playableFiles = new ArrayList<>();
  public int pardisDuration;
  public JSONObject additionalData;
  public String previewSprite;
  public ArrayList<ProductTag> tags;

  public VideoProduct(int id_) {
    super(id_);
  }

  // Falls back to "all" when the requested quality filter matches no file.
  public final void parseFiles(JSONArray filesArr, String qualityFilter) {
    // A null array returns at once and leaves both lists as they were.
    if (filesArr == null) return;
    ArrayList<StreamFile> streamFiles = new ArrayList<>();
    ArrayList<StreamFile> allStreamFiles = new ArrayList<>();
    for (int i=0; i<filesArr.length(); i++) {
      // Each file takes this product's id and name, so name must already be set by parseJson, as
      // parseVideo does.
      StreamFile file = new StreamFile(id, name);
      JSONObject fileObj = filesArr.optJSONObject(i);
      if (fileObj == null) continue;
      file.parseJson( fileObj );
      // Entries without a path are dropped from both lists.
      if (file.file.length() < 1) continue;
      // StreamFile maps quality so that 1 or more means a fixed bitrate and below 1 means
      // adaptive. With "static", a file of quality 4 is kept and one of quality 0 is not.
      // qualityFilter must be non-null.
      if ( (qualityFilter.equals("static") && file.quality >=1)
          || (qualityFilter.equals("adaptive") && file.quality <1)
          || qualityFilter.equals("all" ) )
        streamFiles.add(file);
      allStreamFiles.add(file);
    }
    // If a specific filter matched nothing, the whole array is parsed again with "all", so
    // playableFiles then holds every valid file. The recursion stops because "all" never enters
    // this branch, and an array with no valid files yields two empty lists.
    if (streamFiles.isEmpty() && !qualityFilter.equals("all") ) {
      parseFiles(filesArr, "all");
      return;
    }
    playableFiles = streamFiles;
    fileList = allStreamFiles;
  }

  /**
   * Order matters here. parseJson sets name before parseFiles copies it into each StreamFile. The
   * isHd value taken from "quality" is overwritten only when additional_data parses.
   */
  public void parseVideo(Context context, JSONObject obj, String qualityFilter) {
    parseJson(context, obj);
    userId = obj.optInt("user_id");
    obj.optString("user_cat_id");
    obj.optString("shorttext");
    text = obj.optString("text");
    categoryId = obj.optString("category_id");
    obj.optInt("oldprice");
    year = obj.optString("year");
    provider = obj.optString("provider");
    image = obj.optString("image");
    subtitle = obj.optString("subtitle");
    owns = obj.optBoolean("owns");
    isPack = obj.optBoolean("is_pack");
    visits = obj.optInt("visit");
    length = obj.optInt("length");
    obj.optString("country_id");
    teaser = obj.optString("teaser");
    demo = obj.optString("demo");
    previewSprite = obj.optString("preview_sprite");
    payLink = obj.optString("pay_link");
    streamLink = obj.optString("stream_link");
    pardisDuration = obj.optInt("pardis_duration");
    obj.optString("ovpa_id");

    // "additional_data" arrives as a JSON string. A missing key gives "", which fails to parse, so
    // additionalData becomes an empty object and isHd and hasSubtitles stay unchanged.
    String additionalDataStr = obj.optString("additional_data");
    try {
      additionalData = new JSONObject(additionalDataStr);
      isHd = additionalData.optString("pquality").contains("HD");
      hasSubtitles = additionalData.optBoolean("psubtitle");
    } catch (JSONException e) {
      additionalData = new JSONObject();
    }

    parseFiles( obj.optJSONArray("files"), qualityFilter );

    JSONObject tagsObj = obj.optJSONObject("tags");
    // tags stays null when "tags" is not an object. Otherwise each key becomes a ProductTag with
    // its value read as a string, in the iterator's order.
    ArrayList<ProductTag> tagsList = new ArrayList<>();
    if (tagsObj != null) {
      Iterator<String> keys = tagsObj.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        String value = tagsObj.optString(key);
        tagsList.add(new ProductTag(key, value));
      }
      this.tags = tagsList;
    }

    // Genres follow the same rule as tags, and genres is left null when the object is absent.
    JSONObject genresObj = obj.optJSONObject("genres");
    ArrayList<ProductTag> genresList = new ArrayList<>();
    if (genresObj != null) {
      Iterator<String> keys = genresObj.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        String value = genresObj.optString(key);
        genresList.add(new ProductTag(key, value));
      }
      this.genres = genresList;
    }
  }

}
