package co.lorrefen.study.trend1.details.dang;

/**
 * The stream format of a YtFile: YouTube's itag, the file extension and the video height.
 */
public class Format {

    private final int itag;
    private final String ext;
    private final int height;

    public Format(int itag, String ext, int height) {
        this.itag = itag;
        this.ext = ext;
        this.height = height;
    }

    public int getItag() {
        return itag;
    }

    public String getExt() {
        return ext;
    }

    public int getHeight() {
        return height;
    }
}
