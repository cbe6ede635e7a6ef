/*
 * Fills one user's rating of a product from JSON, including an obtained rate that is also stored
 * as signed text.
 */
package app.catalog;

import android.content.Context;

import app.ui.listener.VisorUtils;

import java.util.Locale;

import org.json.JSONObject;

public class UserRating {
  public int id;
  public String name;
  public int productId;
  public String productName;
  public int rate;
  public String text;
  public String time;
  public String obtainedRateText;
  public int obtainedRate;

  public void parseJson(Context context, JSONObject obj) {
    id = obj.optInt("id");
    name = obj.optString("name");
    productId = obj.optInt("product_id");
    productName = obj.optString("product_name");
    rate = obj.optInt("rate");
    obtainedRate = obj.optInt("obtained_rate");
    // Zero gives empty text; any other value gets an explicit sign before its digits are
    // localized, so 5 becomes "+5" and -3 becomes "-3".
    obtainedRateText = obtainedRate == 0 ? "" : VisorUtils.localizeDigits( context, String.format(Locale.US, "%+d", obtainedRate) );
    text = obj.optString("text");
    time = obj.optString("time");
  }
}
