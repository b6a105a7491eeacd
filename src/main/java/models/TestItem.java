/*
 * A mutable row that setters fill while a category answer is parsed and that list screens then
 * read, often through getter names that differ from the field names. Several fields have two
 * setters or two getters on one field, so writing through either alias changes what every reader
 * of that field sees.
 */
package models;

/**
 * One row of the old category design (CategoryDetailModel, app.testlist.TestListFragment, app.category.CategoryAdapter):
 * a topic with its test, PDF and video counts, or a single test. testType is 4 for a test and 5 for a PDF link;
 * handle 0 means a web test (opened at mobileSiteUrl); viewType 2 shows the row with count chips; ttakenId "0" means
 * not taken; isChallenge is also the test's mock/scorecard flag.
 */
public class TestItem {
    /**
     * ttakenId and sectionCount start at "0" and every other string at "", so a row parsed without
     * those keys reads as not taken, with zero sections, and never as null.
     */
    private String testId = "", testName = "", topicName = "", attemptedTime = "", availableDate = "", date = "", ttakenId = "0",
            questionIds = "", mobileSiteUrl = "", link = "", sectionCount = "0", actionLabel = "";
    /**
     * Each int left unset stays 0. For handle that means a web test, so a row whose handle is
     * never set is treated as one.
     */
    private int topicId, upcoming, numQues, totalTime, attempted, testCount, videoCount, pdfCount, locked, viewType, visible,
            testType, lang, handle, isHeader, isChallenge, offlineOnline;

    public String getTestId() { return testId; }
    public void setTestId(String testId) { this.testId = testId; }
    public String getTestName() { return testName; }
    public void setTestName(String testName) { this.testName = testName; }
    public String getTopicName() { return topicName; }
    /**
     * Returns the same topicName field as getTopicName; there is no separate sub-topic value.
     */
    public String getSubTopicName() { return topicName; }
    public void setTopicName(String topicName) { this.topicName = topicName; }
    public int getTopicId() { return topicId; }
    public void setTopicId(int topicId) { this.topicId = topicId; }
    public void setAttemptedTime(String attemptedTime) { this.attemptedTime = attemptedTime; }
    public void setAttempted(int attempted) { this.attempted = attempted; }
    public int getUpcomingFlag() { return upcoming; }
    public void setUpcoming(int upcoming) { this.upcoming = upcoming; }
    public String getAvailableDate() { return availableDate; }
    public void setAvailableDate(String availableDate) { this.availableDate = availableDate; }
    public void setDate(String date) { this.date = date; }
    public int getQuestionCount() { return numQues; }
    public void setNumQues(int numQues) { this.numQues = numQues; }
    /**
     * Writes the same numQues field as setNumQues, so whichever of the two runs last decides the
     * count.
     */
    public void setNumQuestions(int numQues) { this.numQues = numQues; }
    /**
     * Returns totalTime exactly as it was set; nothing converts units between the setter and this
     * getter.
     */
    public int getDurationSeconds() { return totalTime; }
    public void setTotalTime(int totalTime) { this.totalTime = totalTime; }
    public String getTtakenId() { return ttakenId; }
    public void setTtakenId(String ttakenId) { this.ttakenId = ttakenId; }
    public int getTestCount() { return testCount; }
    public void setTestCount(int testCount) { this.testCount = testCount; }
    public int getVideoCount() { return videoCount; }
    public void setVideoCount(int videoCount) { this.videoCount = videoCount; }
    public int getPdfCount() { return pdfCount; }
    public void setPdfCount(int pdfCount) { this.pdfCount = pdfCount; }
    public int getLockedFlag() { return locked; }
    public void setLocked(int locked) { this.locked = locked; }
    /**
     * The view type: 2 picks the row layout that shows the test, PDF and video count chips.
     */
    public int getItemKind() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }
    public void setVisible(int visible) { this.visible = visible; }
    /**
     * Exposes testType, where 4 is a test and 5 is a PDF reached through getLink.
     */
    public int getType() { return testType; }
    public void setTestType(int testType) { this.testType = testType; }
    public int getLanguage() { return lang; }
    public void setLang(int lang) { this.lang = lang; }
    public void setQuestionIds(String questionIds) { this.questionIds = questionIds; }
    /**
     * Reads handle, not the attempted field, so a 0 here means a web test to open at getWebLink,
     * not an unattempted one.
     */
    public int getHasAttempt() { return handle; }
    public void setHandle(int handle) { this.handle = handle; }
    public int getHeaderFlag() { return isHeader; }
    /**
     * setIsHeader and setHeaderFlag both write isHeader.
     */
    public void setIsHeader(int isHeader) { this.isHeader = isHeader; }
    public void setHeaderFlag(int isHeader) { this.isHeader = isHeader; }
    public String getWebLink() { return mobileSiteUrl; }
    public void setMobileSiteUrl(String mobileSiteUrl) { this.mobileSiteUrl = mobileSiteUrl; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    /**
     * isMock and getScorecardFlag both read isChallenge, so a single value marks the row as
     * challenge, mock and scorecard all at once.
     */
    public int isMock() { return isChallenge; }
    public int getScorecardFlag() { return isChallenge; }
    public void setIsChallenge(int isChallenge) { this.isChallenge = isChallenge; }
    public void setChallenge(int isChallenge) { this.isChallenge = isChallenge; }
    /**
     * Kept as text with a "0" default, so a caller that needs a number parses it and must handle
     * any non-numeric value itself.
     */
    public String getSectionCount() { return sectionCount; }
    public void setSectionCount(String sectionCount) { this.sectionCount = sectionCount; }
    public void setOfflineOnline(int offlineOnline) { this.offlineOnline = offlineOnline; }
    public void setActionLabel(String actionLabel) { this.actionLabel = actionLabel; }
}
