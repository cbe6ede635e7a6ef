/*
 * Plain holder for one playable item read by PlaybackController.load: stream, poster, subtitle and
 * sprite URLs, the ad flag and the resume settings.
 */
package app.player;

public class MediaInfo {
    public String previewSpriteUrl;
    public boolean hasAds;
    /**
     * Start position in milliseconds. It is used when resume is true and no error position has
     * been saved.
     */
    public long position;
    public boolean resume;
    public String subtitleUrl;
    public String imageUrl;
    public String url;

    public MediaInfo(String url, String imageUrl, String subtitleUrl, String previewSpriteUrl, boolean hasAds, boolean resume, boolean flag, long position) {
        this.url = url;
        this.imageUrl = imageUrl;
        this.subtitleUrl = subtitleUrl;
        this.previewSpriteUrl = previewSpriteUrl;
        this.hasAds = hasAds;
        this.resume = resume;
        this.position = position;
    }

    /**
     * Matches a substring anywhere in url, so a.m3u8 and stream.php?id=1 both count; a null url
     * throws.
     */
    public boolean isHlsOrPhp() {
        return this.url.contains("m3u8") || this.url.contains(".php");
    }
}
