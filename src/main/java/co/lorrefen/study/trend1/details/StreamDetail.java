/*
 * Holds one stream choice. Only isSelected has a setter, so the selection can be changed in place
 * while the other fields stay as read.
 */
package co.lorrefen.study.trend1.details;

/**
 * One entry of the "stream" reply; isSelected is "1" or "0".
 */
public class StreamDetail {
    private String id;
    private String streamName;
    private String description;
    private String streamImage;
    /**
     * This is a String rather than a boolean, so checks must compare it with "1" or "0" using
     * equals.
     */
    private String isSelected;

    public String getId() {
        return id;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getDescription() {
        return description;
    }

    public String getStreamImage() {
        return streamImage;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }
}
