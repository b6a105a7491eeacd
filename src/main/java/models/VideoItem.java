/*
 * Holds one video of a topic as parsed fields. Only the title, the link, a type label derived from
 * the link, and the lock flag can be read back.
 */
package models;

/** A video of a topic (app.testlist2.VideoListFragment, app.category.ui.VideoAdapter); its name is the title. */
public class VideoItem {
    /**
     * Every string starts as "", so getVideoType has a non-null link to test unless setVideoLink
     * is given null.
     */
    private String testId = "";
    private String testName = "";
    private String date = "";
    private String videoLink = "";
    private String authorId = "";
    private String authorName = "";
    private int locked;

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTitle() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    /** "YouTube" for a YouTube link, else "Video". */
    public String getVideoType() {
        return videoLink.contains("youtube.com") || videoLink.contains("youtu.be") ? "YouTube" : "Video";
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getLocked() {
        return locked;
    }

    /**
     * Same value as getLocked.
     */
    public int getLockState() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }
}
