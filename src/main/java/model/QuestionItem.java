package model;

/** One row of an image list: the title shown under its image. */
public class QuestionItem {
    public String title;
    public String imageUrl;
}
