/*
 * Plain holder for one answer option: an integer id and its text, filled by Question.parse.
 */
package app.message.model;

public class Choice {

  public int id;

  public String text;
}
