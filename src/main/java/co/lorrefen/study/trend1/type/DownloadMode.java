package co.lorrefen.study.trend1.type;

/**
 * The "downloadMode" code of a PDF in the course lists.
 */
public enum DownloadMode {
    DOWNLOAD_PUBLIC(1),
    DOWNLOAD_PRIVATE(2);

    private final int value;

    DownloadMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
