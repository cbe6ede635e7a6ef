package com.welmenex.firebase;

import android.content.ContentValues;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.message.storage.MessageDatabase;

import java.util.Map;

/**
 * Overrides onNewToken with an empty body, so its token argument is ignored.
 */
public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
    }

    /**
     * Stores a pushed message in the messages table that the inbox reads: its data keys are the
     * table's columns, and the receive time is now.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        values.put("receive_time", System.currentTimeMillis());
        if (MessageDatabase.instance == null) {
            MessageDatabase.instance = new MessageDatabase(getApplicationContext());
        }
        MessageDatabase.instance.getWritableDatabase().insert("messages", null, values);
    }
}
