package model;

/** One sub course of a course (SubCourses): its name (code, the tab title) and id (label). */
public class CodePair {
    private String code = "";
    private String label = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
