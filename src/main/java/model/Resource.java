/*
 * Holds one notification row's eight fields as plain strings, each with a getter and a setter and
 * no other logic. Every field starts as "", so a getter returns "" rather than null until its
 * setter runs, unless a caller passes null. name keeps the date and format the date as shown, and
 * the two are set separately: nothing here derives one from the other.
 */
package model;

/** One notification row: owner = read status, thumbnail = notification id, kind = type, description = title, url = message, category = link, name = date, format = the date as shown. */
public class Resource {
    /**
     * The read status is kept as text; no conversion to a flag is done here.
     */
    private String owner = "";
    private String thumbnail = "";
    private String kind = "";
    private String description = "";
    private String url = "";
    private String category = "";
    private String name = "";
    private String format = "";

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
