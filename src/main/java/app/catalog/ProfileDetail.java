/*
 * Adds a header image, ownership, an end date and a free flag on top of the base profile parsing.
 */
package app.catalog;

import org.json.JSONObject;

public class ProfileDetail extends Profile {
  public String headerImage;
  public boolean owns;
  public String endDate;
  public boolean isFree;

  @Override
  public void parseJson(JSONObject obj) {
    super.parseJson(obj);
    obj.optString("info");
    obj.optString("website");
    obj.optString("email");
    obj.optString("phone");
    headerImage = obj.optString("headerbg");
    owns = obj.optBoolean("owns");
    // A missing "price" defaults to 0, which also marks the profile as free.
    isFree = obj.optInt("price", 0) == 0;
    endDate = obj.optString("endDate");
  }

}
