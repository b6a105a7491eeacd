/*
 * Holds the fields of one list entry, each set and read through plain accessors with no checks. A
 * second group of accessors reads and writes the same fields under other names: getBarcode returns
 * link, isHighlighted and setDone share enabled, getTotalCount returns order, and getPlayedCount
 * and setPlayedCount share size, so a change made under either name shows through the other.
 */
package app.media;

public class ItemInfo {
    String title;
    String subtitle;
    String label;
    String link;
    int order;
    String author;
    int size;
    String extra;
    /**
     * Boxed, so it stays null until setEnabled or setDone runs.
     */
    Boolean enabled;
    String url;
    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public int getOrder() {
        return order;
    }

    public String getAuthor() {
        return author;
    }

    public int getSize() {
        return size;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // The names BarCodeSectionAdapter reads a BarcodeAudio section by: its transcript (link), whether the
    // transcript is open (enabled), the plays a local track allows (order) and the plays made (size).
    public String getBarcode() {
        return link;
    }

    /**
     * Unboxes enabled, so calling this before any setEnabled or setDone, or after
     * setEnabled(null), throws NullPointerException.
     */
    public boolean isHighlighted() {
        return enabled;
    }

    public void setDone(boolean done) {
        this.enabled = done;
    }

    public int getTotalCount() {
        return order;
    }

    public int getPlayedCount() {
        return size;
    }

    public void setPlayedCount(int playedCount) {
        this.size = playedCount;
    }
}
