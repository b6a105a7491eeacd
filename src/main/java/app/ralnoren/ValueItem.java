/*
 * Wraps one string shown as a row by ValueSpinnerAdapter.
 */
package app.ralnoren;

public class ValueItem {
    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
