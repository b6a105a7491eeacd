package model;

/**
 * One section of the sectional analysis: name (key), attempted (value), correct (kind), score (hint),
 * time taken (label), question count (note) and section number (extra).
 */
public class TextEntry {
    private String key = "";
    private String value = "";
    private String kind = "";
    private String hint = "";
    private String label = "";
    private String note = "";
    private String extra = "";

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

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
