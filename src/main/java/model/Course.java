package model;

/**
 * One row of a GK updates list (GkUpdates, GkUpdatesDatewise, GkUpdatesNew, GkListAdapter): a heading row carries
 * the heading as a Credential; a post row carries the post id (code), title (name), its heading's title (term),
 * its date (title in GkUpdates, date in GkUpdatesDatewise) and its logo URL (instructor).
 */
public class Course {
    private Credential credential;
    private String code = "";
    private String name = "";
    private String term = "";
    private String title = "";
    private String date = "";
    private String instructor = "";

    public Credential getCredential() {
        return credential;
    }

    public void setCredential(Credential credential) {
        this.credential = credential;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPostId() {
        return code;
    }

    public void setPostId(String postId) {
        this.code = postId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setHeadingTitle(String headingTitle) {
        this.term = headingTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInstructor() {
        return instructor;
    }

    public void setInstructor(String instructor) {
        this.instructor = instructor;
    }
}
