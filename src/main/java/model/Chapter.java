package model;

/**
 * One note of a topic (TopicAdapter, NotesAdapter): file link (title), file name (subtitle), id (summary) and
 * whether the user chose to download it (number: 1 yes, 0 no).
 */
public class Chapter {
    private String title = "";
    private String subtitle = "";
    private String summary = "";
    private int number;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
