package model;

/**
 * One assigned test of MyAssignedTests (my_assign_tests) as AssignedTestsAdapter shows and opens it. The names are
 * the callers': sortKey = test id, sortDirection = test name, quality = handle (0 = web test), unit = ttaken id ("0" =
 * not taken), accountName = minutes, region = questions, fontFamily = assigned date, timezone = category id,
 * theme = analysis link, rowCount = is_header, zoom = language, lineSpacing = sections, fontSize = isMock,
 * highlightColor = start date; the status ("Expired", "Upcoming"...) is set with setDateFormat and read with
 * getBackgroundColor, the category name is set with setCategory and read with getDateFormat; pageCount = report on
 * disk (1/0), pageIndex = taken (1/0).
 */
public class Settings2 {
    private String sortKey = "", sortDirection = "", unit = "", accountName = "", region = "", fontFamily = "";
    private String status = "", category = "", timezone = "", theme = "", fontWeight = "", highlightColor = "";
    private int quality, rowCount, zoom, lineSpacing, fontSize, pageCount, pageIndex;

    public String getSortKey() { return sortKey; }
    public void setSortKey(String sortKey) { this.sortKey = sortKey; }
    public String getSortDirection() { return sortDirection; }
    public void setSortDirection(String sortDirection) { this.sortDirection = sortDirection; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getAccountName() { return accountName; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getFontFamily() { return fontFamily; }
    public void setFontFamily(String fontFamily) { this.fontFamily = fontFamily; }
    public String getBackgroundColor() { return status; }
    public void setDateFormat(String status) { this.status = status; }
    public String getDateFormat() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getTimezone() { return timezone; }
    public void setTimezone(String timezone) { this.timezone = timezone; }
    public String getTheme() { return theme; }
    public void setTheme(String theme) { this.theme = theme; }
    public void setFontWeight(String fontWeight) { this.fontWeight = fontWeight; }
    public String getHighlightColor() { return highlightColor; }
    public void setHighlightColor(String highlightColor) { this.highlightColor = highlightColor; }
    public int getQuality() { return quality; }
    public void setQuality(int quality) { this.quality = quality; }
    public int getRowCount() { return rowCount; }
    public void setRowCount(int rowCount) { this.rowCount = rowCount; }
    public int getZoom() { return zoom; }
    public void setZoom(int zoom) { this.zoom = zoom; }
    public int getLineSpacing() { return lineSpacing; }
    public void setLineSpacing(int lineSpacing) { this.lineSpacing = lineSpacing; }
    public int getFontSize() { return fontSize; }
    public void setFontSize(int fontSize) { this.fontSize = fontSize; }
    public void setPageCount(int pageCount) { this.pageCount = pageCount; }
    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
}
