package model;

/** One choice of a list: its id (primary) and the text shown for it (secondary), e.g. a main category. */
public class NameLabel {
    private String primary = "";
    private String secondary = "";

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }
}
