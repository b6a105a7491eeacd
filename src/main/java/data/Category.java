/*
 * Holds the fields of one note as its setters fill them, but only the name, link and lock are read
 * back. getLocked and getLockStatus return the same value. Strings default to empty and locked
 * defaults to 0, so a note whose lock was never set counts as unlocked.
 */
package data;

/** One PDF note of a topic (PdfListFragment, PdfCategoryAdapter): its name, link, author and lock (1 = locked). */
public class Category {
    private String testId = "", testName = "", date = "", notesLink = "", authorId = "", authorName = "";
    private int locked;

    public void setTestId(String testId) { this.testId = testId; }
    public String getName() { return testName; }
    public void setTestName(String testName) { this.testName = testName; }
    public void setDate(String date) { this.date = date; }
    public String getNotesLink() { return notesLink; }
    public void setNotesLink(String notesLink) { this.notesLink = notesLink; }
    public void setAuthorId(String authorId) { this.authorId = authorId; }
    public void setAuthorName(String authorName) { this.authorName = authorName; }
    public int getLocked() { return locked; }
    public int getLockStatus() { return locked; }
    public void setLocked(int locked) { this.locked = locked; }
}
