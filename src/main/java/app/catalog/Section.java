/*
 * Parses a titled catalog section and its product list from JSON. Missing or malformed colors fall
 * back to 0. Each entry in "list" is filled through parseFields only, so it gets no localized
 * price text, and it receives a random color from SectionResources.colorPalette. The constructor
 * sets the id and an empty list, which parseJson replaces only when "list" is present.
 */
package app.catalog;

import android.graphics.Color;

import app.ui.listener.SectionResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Section {
  public int id;
  public String title = null;
  public String link;
  public int titleColor;
  public int bgColor = 0;
  public String background;
  public List<Product> items;

  public void parseJson(JSONObject obj) {
    title = obj.optString("title");
    link = obj.optString("link");
    try {
      // An empty or unknown color string makes Color.parseColor throw; the exception is caught
      // here so the field is left at 0.
      titleColor = Color.parseColor(obj.optString("titlecolor"));
    } catch (Exception e) {
      titleColor = 0;
    }
    try {
      bgColor = Color.parseColor(obj.optString("bgcolor"));
    } catch (Exception e) {
      bgColor = 0;
    }
    background = obj.optString("bg");

    JSONArray itemsArr = obj.optJSONArray("list");
    if (itemsArr == null) return;
    List<Product> items = new ArrayList<>();
    Random rand = new Random();
    for (int i=0; i<itemsArr.length(); i++) {
      Product item = new Product();
      JSONObject objItem = itemsArr.optJSONObject(i);
      if (objItem == null) continue;
      item.parseFields(objItem);
      // A new Random is created on each parse, so colors change between parses; colorPalette must
      // be non-empty or nextInt throws.
      item.colorRes = SectionResources.colorPalette[rand.nextInt(SectionResources.colorPalette.length)];
      items.add(item);
    }
    this.items = items;
  }

  public Section(int id_) {
    id = id_;
    items = new ArrayList<Product>();
  }
}
