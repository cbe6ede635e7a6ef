/*
 * Builds a category tree from JSON: parseJson fills the scalar fields, passes the "count" text
 * through VisorUtils.localizeDigits with the given context, and then recursively parses each
 * "subcats" entry into a child Category.
 */
package app.catalog;

import android.content.Context;

import app.ui.listener.VisorUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category {
  public String provider;
  public int id;
  public String name;
  public String count;
  public List<Category> subcategories = new ArrayList<Category>();

  public void parseJson(Context context, JSONObject obj) {
    id = obj.optInt("id");
    name = obj.optString("name");
    provider = obj.optString("provider");
    count = VisorUtils.localizeDigits(context, obj.optString("count"));

    JSONArray subArr = obj.optJSONArray("subcats");
    // When "subcats" is missing or is not an array, the current subcategories list is kept.
    if (subArr == null) return;
    List<Category> sub_items = new ArrayList<Category>();
    for (int i=0; i<subArr.length(); i++) {
      Category ci = new Category();
      JSONObject obji = subArr.optJSONObject(i);
      if (obji == null) continue;
      ci.parseJson(context, obji);
      sub_items.add(ci);
    }
    // The list is swapped in only after every child has parsed, and entries that are not objects
    // are skipped.
    subcategories = sub_items;
  }

}
