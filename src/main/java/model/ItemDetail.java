/*
 * Holds one comment as five text fields, each starting empty and stored unchanged by its setter.
 */
package model;

/** One comment of a test (SearchTestAdapter, CommentDialog, CommentListAdapter): uid (title), image (subtitle), uname (category), postedon (summary), comment (code). */
public class ItemDetail {
    private String title = "";
    private String subtitle = "";
    private String category = "";
    private String summary = "";
    private String code = "";

    /**
     * setTitle is the only accessor for title; the other four fields each have both a getter and a
     * setter.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
