package model;

/** One history tab of TestHistoryTabList: its title (low) and the type it loads (high). */
public class RangeBounds {
    private String low;
    private String high;

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }
}
