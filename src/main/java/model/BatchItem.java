package model;

/** A batch of the student: id, name and (for the attendance detail) its day-wise attendance as JSON text. */
public class BatchItem {
    private String id = "";
    private String name = "";
    private String attendanceJson = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttendanceJson() {
        return attendanceJson;
    }

    public void setAttendanceJson(String attendanceJson) {
        this.attendanceJson = attendanceJson;
    }
}
