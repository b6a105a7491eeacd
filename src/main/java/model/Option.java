package model;

/**
 * One typed item of an assigned list (MyAssignedTests, VideoListAdapter): kind (labelA, e.g. "youtube"), name
 * (labelB), link (labelC), image (labelD) and description (labelE).
 */
public class Option {
    private String labelA = "";
    private String labelB = "";
    private String labelC = "";
    private String labelD = "";
    private String labelE = "";

    public String getLabelA() {
        return labelA;
    }

    public void setLabelA(String labelA) {
        this.labelA = labelA;
    }

    public String getLabelB() {
        return labelB;
    }

    public void setLabelB(String labelB) {
        this.labelB = labelB;
    }

    public String getLabelC() {
        return labelC;
    }

    public void setLabelC(String labelC) {
        this.labelC = labelC;
    }

    public String getLabelD() {
        return labelD;
    }

    public void setLabelD(String labelD) {
        this.labelD = labelD;
    }

    public void setLabelE(String labelE) {
        this.labelE = labelE;
    }

    /** The description is stored as labelE. */
    public String getDescription() {
        return labelE;
    }
}
