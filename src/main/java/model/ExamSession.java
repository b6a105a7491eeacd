/*
 * Stores one test-history attempt as mutable fields that are set one at a time and read back for
 * display. Each setter stores its argument unchanged, null included, with no validation or
 * conversion. Strings start empty and ints start at 0, except feedback, which starts at "0". Field
 * names are reused for unrelated values, so readers must go by which setter filled a field, not by
 * what its name suggests.
 */
package model;

/**
 * One row of the test history (test_history answer): the test (courseName, studentName = test id),
 * the attempt (examTitle = ttaken id, status = date, startTime/endTime = score/max score), its
 * category (notes = id, location = name), how it opens (timeLimit = handle, resultUrl, passingScore =
 * is_header, currentIndex = section count, maxScore = isMock, mode = language), its kind (sessionToken =
 * test type, feedback = "1" for a subjective test) and a subjective test's sheets (accessCode = lot id,
 * reviewerName = question count, instructions = phase). attempts is 1 when the report PDF is on disk.
 */
public class ExamSession {
    private String courseName = "";
    private String studentName = "";
    /**
     * Holds the score as text, and endTime holds the maximum score. Both are strings, so a caller
     * must parse them before doing arithmetic.
     */
    private String startTime = "";
    private String endTime = "";
    private String examTitle = "";
    /**
     * Holds the attempt date as text, not a status code.
     */
    private String status = "";
    private String notes = "";
    /**
     * The int fields start at 0, so a row built without them reads handle 0, is_header 0, section
     * count 0, isMock 0 and language 0.
     */
    private int timeLimit;
    private String resultUrl = "";
    private int passingScore;
    private String location = "";
    private int currentIndex;
    private int maxScore;
    private int mode;
    private int attempts;
    private String sessionToken = "";
    /**
     * Defaults to "0" rather than "", so a comparison with "1" is false until setFeedback is
     * called.
     */
    private String feedback = "0";
    private String reviewerName = "";
    private String accessCode = "";
    private String instructions = "";

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    public int getPassingScore() {
        return passingScore;
    }

    public void setPassingScore(int passingScore) {
        this.passingScore = passingScore;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getReviewerName() {
        return reviewerName;
    }

    public void setReviewerName(String reviewerName) {
        this.reviewerName = reviewerName;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }
}
