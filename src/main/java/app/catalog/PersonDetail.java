/*
 * Extends person parsing with birthplace, nationality, biography and the liked flag, and derives
 * an age string from the inherited birthday.
 */
package app.catalog;

import android.content.Context;

import org.json.JSONObject;

public class PersonDetail extends Person {
  public String birthplace;
  public String nationality;
  public String biography;
  public boolean liked;
  public String age;

  @Override
  public void parseJson(Context context, JSONObject obj) {
    super.parseJson(context, obj);
    birthplace = obj.optString("birthplace");
    nationality = obj.optString("nationality");
    biography = obj.optString("biography");
    liked = obj.optBoolean("liked");
    // Age stays "-" unless the birthday starts with "19". In that case its first four characters
    // are read as a year and subtracted from the current calendar year, so "1980…" gives the
    // current year minus 1980. A parse failure also leaves "-".
    age = "-";
    if (birthday.startsWith("19") && birthday.length()>=4) {
      try {
        int birthYear = Integer.valueOf(birthday.substring(0, 4));
        age = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - birthYear);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
