/*
 * Holds the text, color, size, scale and image resource for a piece of styled text. The values are
 * copied from a Builder, which starts at black, scale 1 and the current DEFAULT_SIZE.
 */
package app.ui.style;

import android.graphics.Color;

public class TextStyle {
    public static int DEFAULT_SIZE;

    public String text;

    public int color;

    public final float scale;
    public final int imageRes;
    public final int size;

    /**
     * Copies the builder's values. imageRes reads Builder.IMAGE_RES, while the Builder's size
     * starts from TextStyle.DEFAULT_SIZE.
     */
    public TextStyle(Builder builder) {
        text = builder.text;
        color = builder.color;
        size = builder.size;
        scale = builder.scale;
        imageRes = Builder.IMAGE_RES;
    }

    public static class Builder {
        public static int IMAGE_RES;
        public final String text;

        /**
         * Read when the Builder is created, so later changes to DEFAULT_SIZE do not affect
         * existing builders.
         */
        public int size = TextStyle.DEFAULT_SIZE;
        public int color = Color.BLACK;
        public float scale = 1;

        public Builder(String text) {
            this.text = text;
        }
    }
}
