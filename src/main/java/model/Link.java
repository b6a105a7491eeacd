package model;

/** A link shown by its text (LetterAdapter). */
public class Link {
    private String text = "";

    public String getText() {
        return text;
    }
}
