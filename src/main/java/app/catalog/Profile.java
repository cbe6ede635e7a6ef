/*
 * Fills a profile's id, name and avatar from JSON; a missing key gives 0 or an empty string.
 */
package app.catalog;

import org.json.JSONObject;

public class Profile {
  public int id;
  public String name = null;
  public String avatar = null;

  public void parseJson(JSONObject obj) {
    id = obj.optInt("id");
    name = obj.optString("name");
    avatar = obj.optString("avatar");
  }
}
