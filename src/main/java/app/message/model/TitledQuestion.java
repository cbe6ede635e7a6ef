/*
 * Question variant that also reads "title" before the inherited fields.
 */
package app.message.model;

import org.json.JSONObject;

/**
 * A question that also has a title.
 */
public class TitledQuestion extends Question {

  public String title;

  /**
   * Declared to return Question, so callers that need the subtype use parseWithTitle.
   */
  @Override
  public Question parse(JSONObject json) {
    title = json.optString("title");
    return super.parse(json);
  }

  public TitledQuestion parseWithTitle(JSONObject json) {
    title = json.optString("title");
    // The cast holds because Question.parse returns this, which is this TitledQuestion.
    return (TitledQuestion) super.parse(json);
  }
}
