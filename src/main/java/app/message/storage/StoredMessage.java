/*
 * Value object for one row of the messages table. The constructor copies the text columns into the
 * inherited MessageBase fields and into the two added fields; each survey and competition value
 * passed in replaces the empty-string default.
 */
package app.message.storage;

import app.message.model.MessageBase;

/**
 * Adds survey and competition strings to the base message fields.
 */
public class StoredMessage extends MessageBase {

  public String survey = "";

  public String competition = "";

  public StoredMessage(int id, String title, String headline,
      String thumb, String image, String link, String body,
      String survey, String competition, long receiveTime, boolean read) {

    this.id = id;
    this.title = title;
    this.headline = headline;
    this.thumb = thumb;
    this.image = image;
    this.link = link;
    this.body = body;

    this.survey = survey;
    this.competition = competition;
  }
}
