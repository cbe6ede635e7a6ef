/*
 * Fills a person's fields from JSON keys such as "person_id" and "name_fa"; a missing key gives 0
 * or an empty string.
 */
package app.catalog;

import android.content.Context;

import app.ui.listener.VisorUtils;

import java.util.Locale;

import org.json.JSONObject;

public class Person {
  public int id;
  public String nameFa;
  public String nameEn;
  public String photo;
  public int likes;
  public String birthday;
  public String occupation;
  public String likesText;

  public void parseJson(Context context, JSONObject obj) {
    id = obj.optInt("person_id");
    nameFa = obj.optString("name_fa");
    nameEn = obj.optString("name_en");
    photo = obj.optString("photo");
    likes = obj.optInt("likes");
    // The likes count gets US digit grouping before its digits are localized, so 12345 first
    // becomes "12,345".
    likesText = VisorUtils.localizeDigits(context, String.format(Locale.US, "%,d", likes));
    birthday = obj.optString("birthday");
    occupation = obj.optString("occupation");
  }

}
