package model;

import java.io.Serializable;

/**
 * A question's text fields, also used as a row holder elsewhere (a leave record: batch name in optionE, from and to
 * dates in prompt and explanation, status text in optionC, reason in optionD, status code in points, month in
 * correctOption). PracticeQuestionPallet keeps a practice question's id and whether it was viewed, which the number
 * palette shows as selected; the list goes to the next screens as an intent extra.
 */
public class Question implements Serializable {
    private String questionId = "";
    private boolean selected;
    private String prompt = "";
    private String explanation = "";
    private String optionC = "";
    private String optionD = "";
    private String optionE = "";
    private String correctOption = "";
    private int points;

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getOptionE() {
        return optionE;
    }

    public void setOptionE(String optionE) {
        this.optionE = optionE;
    }

    public String getCorrectOption() {
        return correctOption;
    }

    public void setCorrectOption(String correctOption) {
        this.correctOption = correctOption;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setViewed(boolean viewed) {
        this.selected = viewed;
    }

    public boolean isSelected() {
        return selected;
    }
}
