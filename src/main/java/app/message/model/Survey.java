/*
 * Reads a survey from JSON: id, title and content, then hands each object in the "questions" array
 * to Question.parse and collects the results. One call builds the whole tree of Survey, Question
 * and Choice, with no state shared between calls.
 */
package app.message.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Survey {

  public int id;

  public String title;

  public String content;

  public List<Question> questions;

  /**
   * Returns this after filling it; absent keys leave 0 or "" in the scalar fields.
   */
  public Survey parse(JSONObject json) {
    id = json.optInt("id");
    title = json.optString("title");
    content = json.optString("content");

    try {
      JSONArray questionsJson = json.optJSONArray("questions");
      // A missing array leaves questions unchanged; non-object elements are dropped, so list
      // indexes can differ from the JSON array's.
      if (questionsJson != null) {
        List<Question> questions = new ArrayList<>();
        for (int i = 0; i < questionsJson.length(); i++) {
          Question q = new Question();
          JSONObject qj = questionsJson.optJSONObject(i);
          if (qj != null) {
            q.parse(qj);
            questions.add(q);
          }
        }
        this.questions = questions;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return this;
  }
}
