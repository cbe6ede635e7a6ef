/*
 * Reads a question from a JSON object: its id and content first, then each object in the "choices"
 * array becomes a Choice with an id and text. Survey.parse calls this for every question object,
 * and TitledQuestion builds on it.
 */
package app.message.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Question {

  public int id;

  public String content;

  public List<Choice> choices;

  /**
   * Fills this instance and returns it, so calls can be chained; a missing "id" gives 0 and a
   * missing "content" gives "", as optInt and optString default.
   */
  public Question parse(JSONObject json) {
    id = json.optInt("id");
    content = json.optString("content");

    try {
      JSONArray choicesJson = json.optJSONArray("choices");
      // Without a "choices" array the field keeps its previous value, which is null on a fresh
      // instance.
      if (choicesJson != null) {
        List<Choice> choices = new ArrayList<>();
        for (int i = 0; i < choicesJson.length(); i++) {
          Choice c = new Choice();
          JSONObject cj = choicesJson.optJSONObject(i);
          // Entries that are not JSON objects are skipped, so [{"id":1,"text":"A"}, 5] yields one
          // Choice.
          if (cj != null) {
            c.id = cj.optInt("id");
            c.text = cj.optString("text");
            choices.add(c);
          }
        }
        this.choices = choices;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return this;
  }
}
