// Stand-in for PreviewLoader of the previewseekbar library (com.github.rubensousa:previewseekbar),
// which the registry does not serve: what a preview bar asks for the frame of a scrubbed position.
package com.github.rubensousa.previewseekbar;

public interface PreviewLoader {

    /** Loads the preview of currentPosition, out of max, into the preview view. */
    void loadPreview(long currentPosition, long max);
}
