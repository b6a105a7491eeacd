package model;

/** One e-book (Ebook, EbookAdapter): its name (key), cover image URL (value) and link (group). */
public class Tag {
    private String key = "";
    private String value = "";
    private String group = "";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
