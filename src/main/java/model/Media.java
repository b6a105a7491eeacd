package model;

/** A media entry: its url, title and type (also a monthly attendance row: month, percentage, message). */
public class Media {
    private String url = "";
    private String title = "";
    private String type = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
