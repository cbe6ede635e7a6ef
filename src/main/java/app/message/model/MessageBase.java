package app.message.model;

/**
 * The fields every message has; StoredMessage adds the survey and competition texts.
 */
public class MessageBase {

  public int id;

  public String title;

  public String headline;

  public String thumb;

  public String image;

  public String link;

  public String body;
}
