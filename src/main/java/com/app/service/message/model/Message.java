package com.app.service.message.model;

import android.text.TextUtils;

import app.message.model.Survey;
import app.message.model.TitledQuestion;
import app.message.storage.StoredMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message as MessageActivity shows it. The survey and competition are parsed from the JSON text
 * stored with the message; an empty or malformed text leaves them null.
 */
public class Message {

    public int id;

    public String title;

    public String content;

    public String imageUrl;

    public String link;

    public Survey competition;

    public TitledQuestion survey;

    /**
     * A null stored message leaves every field at its default.
     */
    public Message(StoredMessage storedMessage) {
        if (storedMessage == null) {
            return;
        }
        id = storedMessage.id;
        title = storedMessage.title;
        content = storedMessage.body;
        imageUrl = storedMessage.image;
        link = storedMessage.link;

        if (!TextUtils.isEmpty(storedMessage.competition)) {
            try {
                competition = new Survey().parse(new JSONObject(storedMessage.competition));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(storedMessage.survey)) {
            try {
                survey = new TitledQuestion().parseWithTitle(new JSONObject(storedMessage.survey));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
