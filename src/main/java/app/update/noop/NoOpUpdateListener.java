/*
 * Ignores every update result and declines each readiness and failure check, so UpdateChecker
 * falls back to its own messages. INSTANCE is assigned on first use by its callers.
 */
package app.update.noop;

import app.update.UpdateChecker;

import org.json.JSONObject;

public class NoOpUpdateListener implements UpdateChecker.UpdateListener {

    public static NoOpUpdateListener INSTANCE;

    @Override
    public void onUpdateInfo(int method, JSONObject jsonObject) {
    }

    @Override
    public boolean isReady(int method) {
        return false;
    }

    @Override
    public boolean handleFailure(int method, boolean payloadCheckFailed) {
        return false;
    }
}
