package model;

/** One e-book set (Ebook, CategoryAdapter): its name (topicName), id (topicCode) and books as JSON text (summary). */
public class TopicInfo {
    private String topicName = "";
    private String topicCode = "";
    private String summary = "";

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicCode() {
        return topicCode;
    }

    public void setTopicCode(String topicCode) {
        this.topicCode = topicCode;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
