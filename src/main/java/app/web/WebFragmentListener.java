package app.web;

/**
 * Host callbacks for page load starts and back-key close requests.
 */
public interface WebFragmentListener {
    void onLoadStarted(String url);
    void onCloseRequested();
}
