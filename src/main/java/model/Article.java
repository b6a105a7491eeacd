package model;

/**
 * One topic of a sub course (SubCourseFragment, adapter3.TopicAdapter): name (tag), test count (content), video
 * count (excerpt), note count (heading) and topic id (footer); the counts are strings, "0" hides that link.
 */
public class Article {
    private String tag = "";
    private String content = "0";
    private String excerpt = "0";
    private String heading = "0";
    private String footer = "";

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
