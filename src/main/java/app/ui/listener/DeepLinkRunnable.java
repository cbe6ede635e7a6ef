/*
 * Reads the data URI of the activity's launch intent and either opens a section of MainActivity or
 * the gift code dialog. Both URI forms are first reduced to one path string, which is then matched
 * by prefix and suffix. Any URI that does not match returns without doing anything.
 */
package app.ui.listener;

import android.net.Uri;

import com.welmenex.irib.MainActivity;

public final class DeepLinkRunnable implements Runnable {

    public final MainActivity activity;

    public DeepLinkRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A launch without a data URI carries no link, so nothing happens.
        Uri uri = this.activity.getIntent().getData();
        if (uri == null)
            return;
        String scheme = uri.getScheme();
        if (scheme == null)
            return;
        String path;
        // With the custom scheme the host is the first path segment
        if (scheme.equals("visorkid"))
            path = "/" + uri.getHost() + uri.getPath();
        else
            path = uri.getPath();
        if (path == null)
            return;
        MainActivity.Section section;
        if (path.startsWith("/videos")) {
            if (path.endsWith("movies"))
                section = MainActivity.Section.SECTION_MOVIES;
            else if (path.endsWith("clips"))
                section = MainActivity.Section.SECTION_CLIPS;
            else
                return;
        } else if (path.startsWith("/channels")) {
            if (path.endsWith("tv"))
                section = MainActivity.Section.SECTION_TV;
            else if (path.endsWith("radio"))
                section = MainActivity.Section.SECTION_RADIO;
            else if (path.endsWith("webcam"))
                section = MainActivity.Section.SECTION_WEBCAM;
            else
                return;
        } else {
            // A link such as "/giftcode?code=ABC" passes "ABC" to the dialog; if the code
            // parameter is missing, null is passed.
            if (path.startsWith("/giftcode")) {
                this.activity.showGiftCodeDialog(uri.getQueryParameter("code"));
            }
            return;
        }
        this.activity.showSection(section);
    }
}
