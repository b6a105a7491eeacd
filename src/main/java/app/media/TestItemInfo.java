/*
 * Carries one test's list details, such as name, date, question count, time, lock and language
 * codes and a link, as fields with getters and setters that store and return values unchanged; a
 * getter on a field never set returns null or 0.
 */
package app.media;

public class TestItemInfo {
    private String name;
    private int numQuestions;
    private String date;
    /**
     * Package-private unlike the other fields, so code in app.media can read or write it directly
     * as well as through getTotalTime and setTotalTime.
     */
    int totalTime;
    private String questionIds;
    /**
     * An int code returned as given; nothing here limits its values.
     */
    private int locked;
    private int testType;
    private String ttakenId;
    private int lang;
    private int headerFlag;
    private String mobileSiteUrl;
    private String link;

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public int getNumQuestions() {
        return numQuestions;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getLocked() {
        return locked;
    }

    public int getLang() {
        return lang;
    }

    public String getLink() {
        return link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHeaderFlag(int headerFlag) {
        this.headerFlag = headerFlag;
    }

    public void setNumQuestions(int numQuestions) {
        this.numQuestions = numQuestions;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setQuestionIds(String questionIds) {
        this.questionIds = questionIds;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public void setTtakenId(String ttakenId) {
        this.ttakenId = ttakenId;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public void setMobileSiteUrl(String mobileSiteUrl) {
        this.mobileSiteUrl = mobileSiteUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
