package model;

/** A sub-category tab of ExamLevelSubCategories: its name (label) and id (count). */
public class CountItem {
    private String label = "";
    private int count;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
