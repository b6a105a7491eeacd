package model;

/** A tab of the remedial list: the category name (url) and the category id (caption), as RemedialTabList stores them. */
public class UrlPair {
    private String url = "";
    private String caption = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
