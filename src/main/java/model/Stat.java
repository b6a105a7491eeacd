package model;

/** One row of the time analysis: question number (minValue), topic (unit), time text (label) and saved flag (maxValue). */
public class Stat {
    private int minValue;
    private int maxValue;
    private String unit = "";
    private String label = "";

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
