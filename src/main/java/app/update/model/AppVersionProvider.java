package app.update.model;

/**
 * Receives the parsed update information. UpdateResponseHandler casts it back to the App.
 */
public interface AppVersionProvider {
}
