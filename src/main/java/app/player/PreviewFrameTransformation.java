/*
 * Glide transformation that loadPreview applies to the stored preview sprite. The constructor
 * turns a playback position into a grid cell, and transform crops that cell. equals, hashCode and
 * the disk cache key all depend only on the cell, so Glide treats every position within one minute
 * alike.
 */
package app.player;

import android.graphics.Bitmap;


import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

// Crops one 240x135 tile per minute of playback out of a preview sprite.
public class PreviewFrameTransformation extends BitmapTransformation {
    /**
     * Column and row of the tile, counted from the top left of the sprite.
     */
    public int gridX;
    public int gridY;

    /**
     * Throws ArithmeticException when the sprite is narrower than 240 pixels.
     */
    public PreviewFrameTransformation(long positionMs, int spriteWidth, int spriteHeight) {
        // The position is cast to int and then divided, so 1395000 ms gives minute 23.
        int minute = (int) positionMs / 60000;
        this.gridY = minute / (spriteWidth / 240);
        // A 2400-wide sprite has 10 columns, so minute 23 gives gridX 3 in row 2.
        this.gridX = minute % (spriteWidth / 240);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        ByteBuffer allocate = ByteBuffer.allocate(8);
        // Writes gridX, then gridY, as two 4-byte ints.
        messageDigest.update(allocate.putInt(this.gridX).putInt(this.gridY).array());
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap bitmap, int width, int height) {
        // createBitmap throws IllegalArgumentException when the 240x135 crop reaches past the
        // sprite's edges.
        return Bitmap.createBitmap(bitmap, this.gridX * 240, this.gridY * 135, 240, 135);
    }

    @Override
    public boolean equals(Object obj) {
        boolean isInstance = obj instanceof PreviewFrameTransformation;
        if (!isInstance) {
            // A non-instance becomes null, so the null check below returns false.
            obj = null;
        }
        PreviewFrameTransformation previewFrameTransformation = (PreviewFrameTransformation) obj;
        return previewFrameTransformation != null && previewFrameTransformation.gridX == this.gridX && previewFrameTransformation.gridY == this.gridY;
    }

    @Override
    public int hashCode() {
        // Joins the two numbers as text, so gridX 3 and gridY 2 hash the string 32. Cells 1,23 and
        // 12,3 share a hash, which equals still tells apart.
        return (this.gridX + String.valueOf(this.gridY)).hashCode();
    }
}
