package app.ui.helpers;

import android.graphics.Typeface;

/**
 * Receives a font request's outcome: either a typeface or a failure reason.
 */
public abstract class FontRequestCallback {
    // This is called if the font has been retrieved successfully.
    public abstract void onFontRetrieved(Typeface typeface, boolean cached);

    // This is called if the font request fails.
    public abstract void onFontRequestFailed(int reason);
}
