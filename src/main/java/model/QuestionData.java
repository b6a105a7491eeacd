package model;

import java.io.Serializable;

/** A message handed to the test platform as the "data" extra, e.g. the request for the user's rating of a test. */
public class QuestionData implements Serializable {
    private String title;
    private String testId;
    private String type;
    private String message;
    private String category;
    private String explanation;
    private String imageUrl;
    private String description;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    /** The id of the test that UserRating rates. */
    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
