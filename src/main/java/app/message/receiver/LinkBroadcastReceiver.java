/*
 * Handles a broadcast carrying a link: it opens the intent's data URI in a viewer activity and
 * then, when extras are present, reports the open to the server through MessageRequest. goAsync
 * keeps the broadcast alive while the request runs. Every RequestCallback method finishes the
 * pending result, so the order is goAsync in onReceive first, then a finishing callback.
 */
package app.message.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.message.request.MessageRequest;
import app.support.InstallationId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LinkBroadcastReceiver extends BroadcastReceiver implements MessageRequest.RequestCallback {

  /**
   * Set by onReceive only when extras exist; the callbacks dereference it, so they rely on that
   * path having run.
   */
  public PendingResult pendingResult;

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent intentActivity = new Intent(Intent.ACTION_VIEW);
    intentActivity.setData(intent.getData());
    // A receiver's context is not an activity, so the new-task flag is needed to start one from
    // it.
    intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intentActivity);
    } catch (Exception ex) {
      // A failure to open the link is only logged; the report below is still sent.
      ex.printStackTrace();
    }

    Bundle bundle = intent.getExtras();
    if (bundle == null) {
      return;
    }

    // Must come before the request so the asynchronous reply can still finish the broadcast.
    pendingResult = goAsync();
    /* Report the link open to the server */

    int messageId = bundle.getInt("messageId");
    // A missing messageId extra reads as 0 and is sent as "0".
    Map<String, String> params = new HashMap<>();
    params.put("installation_id", InstallationId.getInstallationId(context));
    params.put("message_id", String.valueOf(messageId));
    // Endpoint index 2 is "message/link-open"
    new MessageRequest(context.getApplicationContext(), params, 2, this,
        null, true).sendRequest("LinkBroadcastReceiver", false, 0);
  }

  @Override
  public void onSuccess(int method, JSONObject response) {
    pendingResult.finish();
  }

  @Override
  public boolean onError(int method, boolean requestFailed) {
    pendingResult.finish();
    // In the null-response path, returning false lets MessageRequest go on to its default error
    // display.
    return false;
  }

  @Override
  public boolean shouldRetry(int method) {
    pendingResult.finish();
    // Returning false makes MessageRequest show the no-internet message.
    return false;
  }
}
