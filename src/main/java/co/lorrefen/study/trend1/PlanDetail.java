/*
 * Mutable holder for one course package plan, filled through setters and read through getters with
 * no validation. Every field is text except the selection flag, so amount, day count and date are
 * kept as strings, and any parsing is left to whoever reads them.
 */
package co.lorrefen.study.trend1;

public class PlanDetail {
    private String coursePackageId;
    private String courseId;
    /**
     * Stored as text and never parsed here, so its format is whatever the caller supplies.
     */
    private String amount;
    private String packageOptionId;
    private String packagePlanName;
    private String packageDisplayName;
    private String packageDay;
    /**
     * Defaults to false until setSelected is called.
     */
    private boolean isSelected;
    /**
     * Date kept as a plain string; no format is enforced.
     */
    private String fixDate;

    public String getCoursePackageId() {
        return coursePackageId;
    }

    public void setCoursePackageId(String coursePackageId) {
        this.coursePackageId = coursePackageId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getPackageOptionId() {
        return packageOptionId;
    }

    public void setPackageOptionId(String packageOptionId) {
        this.packageOptionId = packageOptionId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPackagePlanName() {
        return packagePlanName;
    }

    public void setPackagePlanName(String packagePlanName) {
        this.packagePlanName = packagePlanName;
    }

    public String getPackageDisplayName() {
        return packageDisplayName;
    }

    public void setPackageDisplayName(String packageDisplayName) {
        this.packageDisplayName = packageDisplayName;
    }

    public String getPackageDay() {
        return packageDay;
    }

    public void setPackageDay(String packageDay) {
        this.packageDay = packageDay;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Writes the field read by isSelected.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getFixDate() {
        return fixDate;
    }

    public void setFixDate(String fixDate) {
        this.fixDate = fixDate;
    }
}
