package app.test;

/**
 * One section of a test as the instruction screens list it (TestInfo and TestFragment fill it,
 * adapter3.SectionsAdapter shows it): its name, time, and the three values of its detail row,
 * questions, marks and negative marking.
 */
public class SectionItem {
    private String name = "";
    private String time = "";
    private String questions = "";
    private String sectionMarks = "";
    private String negativeMarking = "";

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }

    public void setTime(String time) { this.time = time; }

    public String getTime() { return time; }

    public void setQuestions(String questions) { this.questions = questions; }

    public void setSectionMarks(String sectionMarks) { this.sectionMarks = sectionMarks; }

    public void setNegativeMarking(String negativeMarking) { this.negativeMarking = negativeMarking; }

    public String getFirstValue() { return questions; }

    public String getSecondValue() { return sectionMarks; }

    public String getThirdValue() { return negativeMarking; }
}
