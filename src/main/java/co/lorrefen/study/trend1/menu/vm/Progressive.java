package co.lorrefen.study.trend1.menu.vm;

/**
 * One progressive (plain MP4) file of a Vimeo video, as listed under request.files.progressive in
 * the player config reply: {"profile": 174, "height": 720, "quality": "720p", "url": "..."}.
 * Gson reads the numeric profile into the String field.
 */
public class Progressive {
    private String profile;
    private int height;
    private String quality;
    private String url;

    public String getProfile() {
        return profile;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getUrl() {
        return url;
    }
}
