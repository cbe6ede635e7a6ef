/*
 * Represents a catalog product read from JSON. parseJson runs parseFields for the raw values and
 * then builds a grouped, digit-localized price string. Callers without a Context can call
 * parseFields alone, which leaves priceText unset. The numeric type drives isPremium and isBundle,
 * and colorRes starts as a grey color resource.
 */
package app.catalog;

import android.content.Context;

import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;

import java.util.Locale;

import org.json.JSONObject;

public class Product {
  public int type;
  public int id;
  public String name;
  public String category;
  public String thumb;
  public int price;
  public String priceText;
  public boolean isMultiple;
  public boolean isHd;
  public String imdbRate;
  public String occupation;
  public int colorRes = R.color.md_grey800;

  public void parseJson(Context context, JSONObject obj) {
    parseFields(obj);
    priceText = VisorUtils.localizeDigits(context, String.format(Locale.US, "%,d", price));
  }

  public void parseFields(JSONObject obj) {
    id = obj.optInt("id");
    name = obj.optString("name");
    category = obj.optString("category");
    type = obj.optInt("p_type");
    thumb = obj.optString("thumb");
    price = obj.optInt("price");
    String imdbRate_ = obj.optString("imdb_rate");
    // An empty rating, or one starting with "0", becomes an empty string; any other rating has its
    // digits converted with "fa".
    imdbRate = imdbRate_.isEmpty() || imdbRate_.startsWith("0") ? "" : VisorUtils.convertDigits("fa", imdbRate_);
    occupation = obj.optString("occupation");
    // isHd is true whenever "HD" appears anywhere in the quality string.
    isHd = obj.optString("quality").contains("HD");
    isMultiple = obj.optBoolean("is_multiple");
  }

  public Product() {}

  public Product(int id_) {
    id = id_;
  }

  /**
   * Types 2 and above count as premium, so a bundle (type 3) is always premium as well.
   */
  public boolean isPremium(){
    return type >= 2;
  }

  public boolean isBundle(){
    return type == 3;
  }

}
