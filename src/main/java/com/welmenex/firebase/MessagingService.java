package com.welmenex.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Overrides onNewToken with an empty body, so its token argument is ignored.
 */
public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
    }
}
