package model;

/** An exam level row of adapter3.ExamLevelAdapter2: its name and its number of tests. */
public class Reminder {
    private String title;
    private int hour;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }
}
