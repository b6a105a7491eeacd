package model;

import java.io.Serializable;

/** A message handed to the test platform as the "data" extra, e.g. the request for the user's rating of a test. */
public class QuestionData implements Serializable {
    private String title;
    private String testId;
    private String type;
    private String message;
    private String category;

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
}
