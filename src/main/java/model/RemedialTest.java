/*
 * Holds a remedial test's fields as plain mutable values with no logic; each getter returns its
 * field unchanged. Strings start as "" and ints as 0, except ttakenId, which starts as "0". Two
 * getters read fields under other names: getQuestionCount reads totalQuestions and getDuration
 * reads totalTime. getTtakenId and getTimeTaken both return ttakenId.
 */
package model;

/** One remedial test offered after a test: its subject, size and, once generated and taken, its test and attempt ids. */
public class RemedialTest {
    private String testName = "";
    private String subjectId = "";
    private int totalQuestions;
    private int totalTime;
    private String testId = "";
    /**
     * Starts at "0" rather than "", so a new object reads as not taken before setTtakenId is ever
     * called.
     */
    private String ttakenId = "0";
    private String weakTopics = "";
    private int sectionCount;
    private String categoryName = "";
    private int lang;
    private int isMock;
    private String date = "";

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * Returns totalQuestions, the value stored by setTotalQuestions, under a different name.
     */
    public int getQuestionCount() {
        return totalQuestions;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    /**
     * Returns totalTime, stored by setTotalTime; no unit conversion happens here.
     */
    public int getDuration() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    /**
     * Same field as getTimeTaken, so one setTtakenId call changes what both return.
     */
    public String getTtakenId() {
        return ttakenId;
    }

    /** The attempt id ("0" or "" while the remedial test is not taken). */
    public String getTimeTaken() {
        return ttakenId;
    }

    public void setTtakenId(String ttakenId) {
        this.ttakenId = ttakenId;
    }

    public String getWeakTopics() {
        return weakTopics;
    }

    public void setWeakTopics(String weakTopics) {
        this.weakTopics = weakTopics;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
