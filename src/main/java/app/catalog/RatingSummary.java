/*
 * Reads a rating total, an average and per-bucket counts from JSON.
 */
package app.catalog;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingSummary {
  public float average = 0;
  public int total;
  public int[] histogram = new int[5];

  public void parseJson(JSONObject ratingObj) {
    total = ratingObj.optInt("sum");
    // A missing or non-numeric "avg2" makes Float.valueOf throw NumberFormatException, which
    // propagates to the caller.
    average = Float.valueOf(ratingObj.optString("avg2"));

    JSONArray countArr = ratingObj.optJSONArray("counts");
    if (countArr != null) {
      // The histogram is resized to the array's length, so the five zero buckets remain only when
      // "counts" is absent.
      histogram = new int[ countArr.length() ];
      for (int i=0; i<countArr.length(); i++) {
        histogram[i] = countArr.optInt(i);
      }
    }
  }
}
