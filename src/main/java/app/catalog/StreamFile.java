/*
 * Describes one stream file of a product. The constructor records the owning product's id and
 * name, and parseJson fills the path, quality index, size, title and resume offset. The quality
 * index is clamped to stay inside qualityIcons and qualityLabels, whose entries match position by
 * position from adaptive up to the highest bitrate. The class is Serializable.
 */
package app.catalog;

import com.welmenex.tdh.visor.R;

import java.io.Serializable;

import org.json.JSONObject;

public class StreamFile implements Serializable {
  public int productId;
  public String productName;
  public String file;
  public String title;
  public int quality;
  public long durationMs;
  public String startFrom;
  public String description;
  public String size;

  public StreamFile(int productId_, String productName_) {
    productId = productId_;
    productName = productName_;
  }

  public void parseJson(JSONObject obj) {
    file = obj.optString("file");
    obj.optInt("lang");
    // The server value q becomes min(q, 8) + 1 for the ten icons. So q = 3 gives 4, q = 20 gives
    // 9, and a missing key gives 1; only a negative q yields 0, the adaptive entry.
    quality = Math.min(obj.optInt("quality"), qualityIcons.length-2) + 1;
    obj.optBoolean("downloadable");
    obj.optString("download");
    size = obj.optString("size");
    title = obj.optString("title");

    // "startfrom" is given as [[hh:]mm:]ss
    startFrom = obj.optString("startfrom");
    // An empty offset returns here, so durationMs keeps its previous value, 0 for a new object.
    if (startFrom.length() < 1) return;
    String[] startFromParts = startFrom.split(":");
    int h = 0, m = 0, s = 0;
    try {
      // The number of colon-separated parts picks the layout: "90" and "1:30" both mean 90 s,
      // "1:02:03" means 3723 s. Four or more parts set durationMs to 0 and return.
      switch (startFromParts.length) {
        case 1: {
          s = Integer.parseInt(startFromParts[0]);
          break;
        }
        case 2: {
          m = Integer.parseInt(startFromParts[0]);
          s = Integer.parseInt(startFromParts[1]);
          break;
        }
        case 3: {
          h = Integer.parseInt(startFromParts[0]);
          m = Integer.parseInt(startFromParts[1]);
          s = Integer.parseInt(startFromParts[2]);
          break;
        }
        default: {
          durationMs = 0;
          return;
        }
      }
    } catch (NumberFormatException e) {
      // Parts parsed before the failing one are kept, so "1:x" still yields 60 s.
      e.printStackTrace();
    }
    // The product is computed as an int and only then widened to long, so it wraps for offsets
    // above 2,147,483 seconds.
    durationMs = 1000 * (h*3600 + m*60 + s);
  }

  /**
   * Indexed by the parsed quality; entry 0 is the adaptive icon.
   */
  public static final int[] qualityIcons = {
      R.drawable.video_bitrate_adaptive,
      R.drawable.video_bitrate_64,
      R.drawable.video_bitrate_128,
      R.drawable.video_bitrate_192,
      R.drawable.video_bitrate_256,
      R.drawable.video_bitrate_512,
      R.drawable.video_bitrate_1024,
      R.drawable.video_bitrate_2048,
      R.drawable.video_bitrate_4096,
      R.drawable.video_bitrate_8192
  };

  /**
   * Parallel to qualityIcons: the same index gives the matching label.
   */
  public static final int[] qualityLabels = new int[] {
      R.string.quality_adaptive,
      R.string.quality_very_low,
      R.string.quality_low,
      R.string.quality_normal_low,
      R.string.quality_normal,
      R.string.quality_high,
      R.string.quality_very_high,
      R.string.quality_ultra,
      R.string.quality_ultra_high,
      R.string.quality_ultra_max
  };

}
