/*
 * Carries one leave request as text fields plus an int status code, each set and read through a
 * matching accessor with no checks in between.
 */
package model;

/** One leave request of the student: batch, dates, month, status text and code (0 pending, 1 approved, 2 rejected) (profile). */
public class LeaveRecord {
    private String batchName = "";
    private String date = "";
    private String year = "";
    private String monthName = "";
    private String status = "";
    /**
     * Starts at 0, the pending code, so a record whose code was never set reads as pending. The
     * status text is stored separately, and nothing here keeps the two in step.
     */
    private int statusCode;

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
