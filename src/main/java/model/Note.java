package model;

/** One type of assigned items (MyAssignedTests' type spinner, SimpleTextAdapter): its id (priority) and name (text). */
public class Note {
    private int priority;
    private String text = "";

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
