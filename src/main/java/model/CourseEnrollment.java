package model;

/** A course the student is enrolled in, with its batch and end date (profile). */
public class CourseEnrollment {
    private String courseName = "";
    private String batchName = "";
    private String endDate = "";

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
