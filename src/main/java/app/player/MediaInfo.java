package app.player;

public class MediaInfo {
    public String artworkUrl;
    public boolean hasAds;
    public long position;
    public boolean resume;
    public String subtitleUrl;
    public String title;
    public String url;

    public MediaInfo(String url, String title, String subtitleUrl, String artworkUrl, boolean hasAds, boolean resume, boolean flag, long position) {
        this.url = url;
        this.title = title;
        this.subtitleUrl = subtitleUrl;
        this.artworkUrl = artworkUrl;
        this.hasAds = hasAds;
        this.resume = resume;
        this.position = position;
    }

    /**
     * This is a substring test on the whole URL, so a match anywhere in the path or query counts.
     * A null url throws.
     */
    public boolean isHlsOrPhp() {
        return this.url.contains("m3u8") || this.url.contains(".php");
    }
}
