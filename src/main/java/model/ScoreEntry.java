package model;

/**
 * One assigned course (AssignedCourses, CourseListAdapter): course id (name), client id (owner), category id
 * (comment), course name (date), allow type (tag), date text (status) and state code (points: 0 open, 1 upcoming,
 * 2 expired).
 */
public class ScoreEntry {
    private String name = "";
    private String owner = "";
    private String comment = "";
    private String date = "";
    private String tag = "";
    private String status = "";
    private int points;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
