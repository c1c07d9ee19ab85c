package co.lorrefen.study.trend1.details.dang;

/**
 * Simple container class for a YouTube video and its download url
 */
public class YtFile {

  /**
   * format is fixed at construction, but url can be changed through setUrl.
   */
  private final Format format;
  private String url;

  public YtFile(Format format, String url) {
    this.format = format;
    this.url = url;
  }

  /**
   * Get the url to download the video from
   *
   * @return String url for file download
   */
  public String getUrl() {
    return url;
  }

  /**
   * Get the meta data for the video
   *
   * @return Format with meta information about the video
   */
  public Format getFormat() {
    return format;
  }


  /**
   * Returns the same object as getFormat.
   */
  @Deprecated public Format getMeta() {
    return format;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * Two files are equal when both format and url are equal, with nulls counting as equal to each
   * other.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    YtFile ytFile = (YtFile) o;

    if (format != null ? !format.equals(ytFile.format) : ytFile.format != null) return false;
    return url != null ? url.equals(ytFile.url) : ytFile.url == null;
  }

  @Override
  public int hashCode() {
    // hashCode depends on url, so changing url through setUrl changes the hash. Do not change it
    // while the object is a key in a hash-based collection.
    int result = format != null ? format.hashCode() : 0;
    result = 31 * result + (url != null ? url.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "YtFile{" +
        "format=" + format +
        ", url='" + url + '\'' +
        '}';
  }
}
