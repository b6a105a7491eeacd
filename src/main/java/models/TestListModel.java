/*
 * Pairs a list of rows with the display type the server gave for that list, and defines the row
 * type that the new-design screens read. Rows are filled by setters during parsing and then read,
 * and many values have two or three getters so that each screen can use its own name for the same
 * field. The list is kept as the reference passed in, so the caller, the model and every reader
 * share one ArrayList.
 */
package models;

import java.util.ArrayList;

/**
 * A list of category test rows (new category design: New_Category_Detail, app.testlist2.TestListFragment,
 * app.category.ui.CategoryAdapter) with the display type the server gave for it ("m", "h", ...).
 */
public class TestListModel {
    /**
     * Not copied, so adding to or clearing the caller's list after construction changes what
     * getItems returns.
     */
    private final ArrayList<TestItem> items;
    /**
     * Fixed at construction together with the list; nothing in the class can replace either one
     * later.
     */
    private final String displayType;

    /**
     * Neither argument is checked. A null list is stored as given and only fails later, when a
     * caller iterates getItems.
     */
    public TestListModel(ArrayList<TestItem> items, String displayType) {
        this.items = items;
        this.displayType = displayType;
    }

    public ArrayList<TestItem> getItems() {
        return items;
    }

    /**
     * One row: a test (or PDF link, test type 5) of a topic, a topic with its test/PDF/video counts, or a free test.
     * The adapter reads some fields under its own names: item type = view type (2 = topic row with count chips),
     * title = topic name, free title = test name, test kind = test type, lock status = locked, ttaken = ttaken id,
     * attempt flag = attempted (1 = may be taken; 0 with a local ttaken "0" row = result pending), file URL = link, analysis type = is_challenge (1 shows "Scorecard").
     */
    public static class TestItem {
        private String attemptedTime = "";
        private String testId = "";
        private String testName = "";
        private String topicName = "";
        private int topicId;
        private int numQuestions;
        private int totalTime;
        private int attempted = 1; // rows that carry no flag (free tests) may be taken
        private int testCount;
        private int videoCount;
        private int pdfCount;
        /**
         * "0" is the not-taken value, so a row without an attempt id counts as untaken. With an
         * attempt flag of 0, this is the local-row case that shows a result as pending.
         */
        private String ttakenId = "0";
        private int locked;
        private int testType;
        private String date = "";
        private int lang;
        private int viewType;
        private String questionIds = "";
        private int handle;
        private int isHeader;
        private String mobileSiteUrl = "";
        private String link = "";
        private int isChallenge;
        /**
         * Text with a "0" default, unlike the int counts above, so callers parse it themselves.
         */
        private String sectionCount = "0";
        /**
         * Starts as "" so a row without a message can be displayed without a null check.
         */
        private String errorMessage = "";
        private int offlineOnline;

        public void setAttemptedTime(String attemptedTime) {
            this.attemptedTime = attemptedTime;
        }

        public String getTestId() {
            return testId;
        }

        public void setTestId(String testId) {
            this.testId = testId;
        }

        public String getTestName() {
            return testName;
        }

        public void setTestName(String testName) {
            this.testName = testName;
        }

        /**
         * The free-test title is the test name, while getTitle below returns the topic name. The
         * two titles differ for the same row.
         */
        public String getFreeTitle() {
            return testName;
        }

        public String getTopicName() {
            return topicName;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        /**
         * Returns topicName, not testName, so any row titled through this getter shows its topic.
         */
        public String getTitle() {
            return topicName;
        }

        public int getTopicId() {
            return topicId;
        }

        public void setTopicId(int topicId) {
            this.topicId = topicId;
        }

        public void setNumQuestions(int numQuestions) {
            this.numQuestions = numQuestions;
        }

        public int getQuestionCount() {
            return numQuestions;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }

        public int getDurationSeconds() {
            return totalTime;
        }

        public void setAttempted(int attempted) {
            this.attempted = attempted;
        }

        /**
         * Reads the field that both setAttempted and setItemState write. It stays 1 when the
         * parser sets neither.
         */
        public int getAttemptFlag() {
            return attempted;
        }

        public int getTestCount() {
            return testCount;
        }

        /**
         * getTotalTest, getTotalVideo and getTotalPdf are second names for the count getters and
         * return the same three fields.
         */
        public int getTotalTest() {
            return testCount;
        }

        public void setTestCount(int testCount) {
            this.testCount = testCount;
        }

        public int getVideoCount() {
            return videoCount;
        }

        public int getTotalVideo() {
            return videoCount;
        }

        public void setVideoCount(int videoCount) {
            this.videoCount = videoCount;
        }

        public int getPdfCount() {
            return pdfCount;
        }

        public int getTotalPdf() {
            return pdfCount;
        }

        public void setPdfCount(int pdfCount) {
            this.pdfCount = pdfCount;
        }

        public String getTtakenId() {
            return ttakenId;
        }

        /**
         * Same value as getTtakenId, including the "0" default.
         */
        public String getTtaken() {
            return ttakenId;
        }

        public void setTtakenId(String ttakenId) {
            this.ttakenId = ttakenId;
        }

        public int getLocked() {
            return locked;
        }

        /**
         * Same value as getLocked.
         */
        public int getLockStatus() {
            return locked;
        }

        public void setLocked(int locked) {
            this.locked = locked;
        }

        public int getTestType() {
            return testType;
        }

        /**
         * Same value as getTestType. A 5 marks a PDF row whose address comes from getFileUrl.
         */
        public int getTestKind() {
            return testType;
        }

        public void setTestType(int testType) {
            this.testType = testType;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getLang() {
            return lang;
        }

        public void setLang(int lang) {
            this.lang = lang;
        }

        /**
         * The view type: 2 picks the topic row with test, PDF and video count chips.
         */
        public int getItemType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public void setQuestionIds(String questionIds) {
            this.questionIds = questionIds;
        }

        public int getHandle() {
            return handle;
        }

        public void setHandle(int handle) {
            this.handle = handle;
        }

        public int getIsHeader() {
            return isHeader;
        }

        public void setIsHeader(int isHeader) {
            this.isHeader = isHeader;
        }

        public String getMobileSiteUrl() {
            return mobileSiteUrl;
        }

        public void setMobileSiteUrl(String mobileSiteUrl) {
            this.mobileSiteUrl = mobileSiteUrl;
        }

        public String getLink() {
            return link;
        }

        /**
         * Same field as getLink.
         */
        public String getFileUrl() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public int getIsChallenge() {
            return isChallenge;
        }

        public int getIsMock() {
            return isChallenge;
        }

        /**
         * getIsChallenge, getIsMock and getAnalysisType are three names for isChallenge, so one
         * setIsChallenge call moves all three readings together.
         */
        public int getAnalysisType() {
            return isChallenge;
        }

        public void setIsChallenge(int isChallenge) {
            this.isChallenge = isChallenge;
        }

        public String getSectionCount() {
            return sectionCount;
        }

        public void setSectionCount(String sectionCount) {
            this.sectionCount = sectionCount;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * getErrorMsg and setErrorMsg are aliases for the errorMessage getter and setter.
         */
        public String getErrorMsg() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setErrorMsg(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public int getOfflineOnline() {
            return offlineOnline;
        }

        /**
         * Returns offlineOnline itself; no separate unlock field exists.
         */
        public int getUnlockRequired() {
            return offlineOnline;
        }

        public void setOfflineOnline(int offlineOnline) {
            this.offlineOnline = offlineOnline;
        }

        /** The attempt flag under the tab list's name: 1 = the test may be taken (no result pending). */
        public void setItemState(int itemState) {
            // Whichever of setAttempted and setItemState runs last decides the flag.
            this.attempted = itemState;
        }
    }
}
