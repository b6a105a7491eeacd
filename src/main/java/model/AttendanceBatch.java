package model;

/** Attendance of one batch of the student: batch id, name and percentage (profile). */
public class AttendanceBatch {
    private String id = "";
    private String batchName = "";
    private String percentage = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
