package model;

/** One feedback choice of the rating dialog: its id (level), label, rating group (order), count and whether it is ticked. */
public class Flag {
    private int level;
    private String label = "";
    private int order;
    private int count;
    private boolean enabled;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
