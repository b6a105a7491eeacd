package app.ralnoren;

/**
 * One subject entry shown by LabelSpinnerAdapter: its id, its name (the shown text) and the JSON of its topics.
 */
public class LabelItem {
    String subjectId = "", subjectName = "", fullJson = "";

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getText() {
        return subjectName;
    }

    public String getFullJson() {
        return fullJson;
    }

    public void setFullJson(String fullJson) {
        this.fullJson = fullJson;
    }
}
