/*
 * Holds one study material's six strings and two ints with no logic. The field names don't match
 * their meaning, so the mapping in the class comment is the guide. Strings start as "" and ints as
 * 0, so a getter returns "" until its setter runs, unless a caller passes null.
 */
package model;

/**
 * One assigned study material (StudyMaterial, StudyMaterialAdapter): name (examId), start date (grade), end date
 * (remarks), link (studentId), type (feedback), status (reviewer), is_header (correctCount) and handle (totalCount).
 */
public class TestResult {
    private String examId = "";
    private String grade = "";
    private String remarks = "";
    private String studentId = "";
    private String feedback = "";
    private String reviewer = "";
    /**
     * The is_header value as an int; it stays 0 until setCorrectCount runs.
     */
    private int correctCount;
    /**
     * The handle value as an int; it stays 0 until setTotalCount runs.
     */
    private int totalCount;

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
