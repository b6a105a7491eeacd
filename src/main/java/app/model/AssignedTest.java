package app.model;

/**
 * One test assigned to the student (a combine_data row): the test, its attempt, its dates and, for a subjective
 * test, its phase and status. TestHistoryFragment2 fills it and TutorAssignedAdapter shows it.
 */
public class AssignedTest {
    private String testId = "", testName = "", link = "", addedDate = "", categoryId = "", catName = "", score = "";
    private String lotId = "", isUploaded = "", isChecked = "", isResultReleased = "", phaseText = "", pdfLink = "";
    private String totalScore = "", startDate = "", dueDate = "", totTime = "", subjectiveStatus = "", percentage = "";
    private String graphData = "", sectionCount = "0";
    private int isHeader, handle, lang, ttakenId, maxScore, totQues, totalTime, isMock, status, isSubjectiveTest, testLevel;
    private int pdfDownloaded;

    public String getTestId() { return testId; }
    public void setTestId(String testId) { this.testId = testId; }
    public String getTestName() { return testName; }
    public void setTestName(String testName) { this.testName = testName; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    /** The date the test was assigned. */
    public String getDate() { return addedDate; }
    public void setAddedDate(String addedDate) { this.addedDate = addedDate; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getCatName() { return catName; }
    public void setCatName(String catName) { this.catName = catName; }
    public void setScore(String score) { this.score = score; }
    public String getLotId() { return lotId; }
    public void setLotId(String lotId) { this.lotId = lotId; }
    public void setIsUploaded(String isUploaded) { this.isUploaded = isUploaded; }
    public void setIsChecked(String isChecked) { this.isChecked = isChecked; }
    public void setIsResultReleased(String isResultReleased) { this.isResultReleased = isResultReleased; }
    /** The phase of a subjective test ("Take Test", "Solutions Available", "Result Available"). */
    public String getPhase() { return phaseText; }
    public void setPhaseText(String phaseText) { this.phaseText = phaseText; }
    public void setPdfLink(String pdfLink) { this.pdfLink = pdfLink; }
    public void setPdfDownloaded(int pdfDownloaded) { this.pdfDownloaded = pdfDownloaded; }
    public void setTotalScore(String totalScore) { this.totalScore = totalScore; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return dueDate; }
    public void setDueDate(String dueDate) { this.dueDate = dueDate; }
    /** The test's time as the server words it. */
    public String getDuration() { return totTime; }
    public void setTotTime(String totTime) { this.totTime = totTime; }
    /** The status text of a subjective test ("upcoming" or another). */
    public String getStatus() { return subjectiveStatus; }
    public void setSubjectiveStatus(String subjectiveStatus) { this.subjectiveStatus = subjectiveStatus; }
    public void setPercentage(String percentage) { this.percentage = percentage; }
    public void setGraphData(String graphData) { this.graphData = graphData; }
    public String getSectionCount() { return sectionCount; }
    public void setSectionCount(Object sectionCount) { this.sectionCount = String.valueOf(sectionCount); }
    public int getIsHeader() { return isHeader; }
    public void setIsHeader(int isHeader) { this.isHeader = isHeader; }
    public int getHandle() { return handle; }
    public void setHandle(int handle) { this.handle = handle; }
    public int getLang() { return lang; }
    public void setLang(int lang) { this.lang = lang; }
    /** The attempt id; 0 while the test is not taken. */
    public int getTtakenId() { return ttakenId; }
    public void setTtakenId(int ttakenId) { this.ttakenId = ttakenId; }
    /** 1 once the test is taken, else 0. */
    public int getAttemptCount() { return ttakenId > 0 ? 1 : 0; }
    public int getMaxScore() { return maxScore; }
    public void setMaxScore(int maxScore) { this.maxScore = maxScore; }
    public String getQuestionCount() { return String.valueOf(totQues); }
    public void setTotQues(int totQues) { this.totQues = totQues; }
    public void setTotalTime(int totalTime) { this.totalTime = totalTime; }
    public int getIsMock() { return isMock; }
    public void setIsMock(int isMock) { this.isMock = isMock; }
    /** The server's status code; 2 = open to take now. */
    public int getStatusCode() { return status; }
    public void setStatus(int status) { this.status = status; }
    /** 1 for a subjective (pen-and-paper) test. */
    public int getTestType() { return isSubjectiveTest; }
    public void setIsSubjectiveTest(int isSubjectiveTest) { this.isSubjectiveTest = isSubjectiveTest; }
    /** The test's level, which picks its badge colour. */
    public int getColorIndex() { return testLevel; }
    public void setTestLevel(int testLevel) { this.testLevel = testLevel; }
}
