package models;

/**
 * One sub-category of an exam level (CategoryDetailModel, TopicGroupAdapter): ids, name, row display type ("m" or
 * other), and its topics and test schedule as the JSON text the server sent.
 */
public class TopicGroup {
    private int subId, referId;
    private String subCatName = "", subCatId = "", displayType = "", topicList = "", scheduleHtml = "", schedule = "";

    public int getSubId() { return subId; }
    public void setSubId(int subId) { this.subId = subId; }
    public String getSubCatName() { return subCatName; }
    public void setSubCatName(String subCatName) { this.subCatName = subCatName; }
    public String getSubCatId() { return subCatId; }
    public void setSubCatId(String subCatId) { this.subCatId = subCatId; }
    public void setReferId(int referId) { this.referId = referId; }
    public String getDisplayType() { return displayType; }
    public void setDisplayType(String displayType) { this.displayType = displayType; }
    public String getTopicList() { return topicList; }
    public void setTopicList(String topicList) { this.topicList = topicList; }
    public String getScheduleHtml() { return scheduleHtml; }
    public void setScheduleHtml(String scheduleHtml) { this.scheduleHtml = scheduleHtml; }
    public void setSchedule(String schedule) { this.schedule = schedule; }
}
