package model;

/** One day of a batch's attendance: date and status (Present / Leave / Absent). */
public class AttendanceItem {
    private String date = "";
    private String status = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
