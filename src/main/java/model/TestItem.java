/*
 * Holds one test row for both search results and downloaded tests, and maps the search answer's
 * field names onto shared fields through setters named unlike their getters. Some setter pairs
 * write one field: setAttempted and setShowActionButton set showActionButton, setResumable and
 * setShowDownloadIcon set showDownloadIcon, and setButtonText and setActionText set actionText. In
 * each pair the later call wins. getName and getTestName, getRating and getRatingText, and
 * getCommentCount and getTotalComments return the same fields. downloading and progress hold a
 * row's download state beside those flags.
 */
package model;

/**
 * A test row: a searched test (SearchTests, SearchTestAdapter, CommentDialog) and a removable downloaded test
 * (TestListAdapter2, DeleteTestsAdapter). The search answer's handle (1 = in-app test) is read as isAppTest,
 * ttaken as the ttaken id, lock_type as unlocked, is_attempt as attempted, analysis_link as the link,
 * play_as_challange as the analysis type and comments as the comment count; attempted (true) shows the action
 * button and resumable the download icon. isMock and language are not in the search answer and stay 0.
 */
public class TestItem {
    private String testId = "";
    private String testName = "";
    /**
     * Rating and comment count start as "0" and unlocked as "1", so a row built without those
     * setters shows zero and counts as unlocked.
     */
    private String rating = "0";
    private String commentCount = "0";
    private String questionCount = "";
    private String duration = "";
    private String totalAttempts = "";
    private String ttakenId = "";
    private String link = "";
    private String unlocked = "1";
    private String date = "";
    private String challengeId = "";
    private String actionText = "";
    /**
     * The int attempted comes only from setIsAttempt; setAttempted(boolean) does not touch it.
     */
    private int attempted;
    /**
     * Filled by setHandle with the search answer's handle value.
     */
    private int isAppTest;
    private int isHeader;
    private int analysisType;
    private int sectionCount;
    private int isMock;
    private int language;
    private int progress;
    private boolean showActionButton;
    private boolean showDownloadIcon;
    private boolean downloading;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public String getName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getRating() {
        return rating;
    }

    public String getRatingText() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getTotalComments() {
        return commentCount;
    }

    public void setComments(String comments) {
        this.commentCount = comments;
    }

    public String getQuestionCount() {
        return questionCount;
    }

    public void setTotalQuestions(String totalQuestions) {
        this.questionCount = totalQuestions;
    }

    public String getDuration() {
        return duration;
    }

    public void setTotalTime(String totalTime) {
        this.duration = totalTime;
    }

    public void setTotalAttempts(String totalAttempts) {
        this.totalAttempts = totalAttempts;
    }

    public int getAttempted() {
        return attempted;
    }

    public void setIsAttempt(int isAttempt) {
        this.attempted = isAttempt;
    }

    public String getTtakenId() {
        return ttakenId;
    }

    public void setTimeTaken(String ttaken) {
        this.ttakenId = ttaken;
    }

    public int getIsAppTest() {
        return isAppTest;
    }

    public void setHandle(int handle) {
        this.isAppTest = handle;
    }

    public String getLink() {
        return link;
    }

    /**
     * Accepts any Object. null becomes "", and any other value is turned to text with
     * String.valueOf, so an Integer 42 gives "42". Because link starts as "" and only this method
     * writes it, getLink never returns null.
     */
    public void setAnalysisLink(Object analysisLink) {
        this.link = analysisLink == null ? "" : String.valueOf(analysisLink);
    }

    public int getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(int isHeader) {
        this.isHeader = isHeader;
    }

    public String getUnlocked() {
        return unlocked;
    }

    /**
     * The lock_type text is stored as given in unlocked; no mapping between lock and unlock values
     * happens here.
     */
    public void setLockType(String lockType) {
        this.unlocked = lockType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAnalysisType() {
        return analysisType;
    }

    /**
     * play_as_challange lands in analysisType and is read back through getAnalysisType.
     */
    public void setPlayAsChallenge(int playAsChallenge) {
        this.analysisType = playAsChallenge;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public void setButtonText(String buttonText) {
        this.actionText = buttonText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public int getIsMock() {
        return isMock;
    }

    public int getLanguage() {
        return language;
    }

    public boolean isShowActionButton() {
        return showActionButton;
    }

    public void setShowActionButton(boolean showActionButton) {
        this.showActionButton = showActionButton;
    }

    /**
     * Despite its name, this sets showActionButton and not the attempted int that getAttempted
     * returns.
     */
    public void setAttempted(boolean attempted) {
        this.showActionButton = attempted;
    }

    public boolean isShowDownloadIcon() {
        return showDownloadIcon;
    }

    public void setShowDownloadIcon(boolean showDownloadIcon) {
        this.showDownloadIcon = showDownloadIcon;
    }

    /**
     * Writes showDownloadIcon, the same flag that setShowDownloadIcon writes.
     */
    public void setResumable(boolean resumable) {
        this.showDownloadIcon = resumable;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Independent of showDownloadIcon and progress; setting one here changes neither of the
     * others.
     */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stored as given, with no range check, so callers decide its scale.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
