package model;

/**
 * One online session as OnlineSessiosActivity reads it: topic (token), date (startedAt), time (userId), join link
 * (quizTitle), recording password (answerSheet), recording link (finishedAt), and the epoch seconds from which
 * (score) and until which (durationSeconds) it can be joined.
 */
public class QuizAttempt {
    private String token = "";
    private String startedAt = "";
    private String userId = "";
    private String quizTitle = "";
    private String answerSheet = "";
    private String finishedAt = "";
    private long score;
    private long durationSeconds;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getQuizTitle() {
        return quizTitle;
    }

    public void setQuizTitle(String quizTitle) {
        this.quizTitle = quizTitle;
    }

    public String getAnswerSheet() {
        return answerSheet;
    }

    public void setAnswerSheet(String answerSheet) {
        this.answerSheet = answerSheet;
    }

    public String getFinishedAt() {
        return finishedAt;
    }

    public void setFinishedAt(String finishedAt) {
        this.finishedAt = finishedAt;
    }

    public long getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }
}
