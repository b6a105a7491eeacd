package data;

/**
 * One exam level of a category (CategoryDetailModel, SubCategoryAdapter): id, names, and its sub-categories and free
 * tests as the JSON text the server sent, parsed when the level is shown.
 */
public class SubCategory {
    private int examLevelId;
    private String examLevelName = "", examLevelNameHindi = "", subCat = "", freeTests = "";

    public int getExamLevelId() { return examLevelId; }
    public void setExamLevelId(int examLevelId) { this.examLevelId = examLevelId; }
    public String getName() { return examLevelName; }
    public void setExamLevelName(String examLevelName) { this.examLevelName = examLevelName; }
    public void setExamLevelNameHindi(String examLevelNameHindi) { this.examLevelNameHindi = examLevelNameHindi; }
    public String getSubCat() { return subCat; }
    public void setSubCat(String subCat) { this.subCat = subCat; }
    public String getFreeTests() { return freeTests; }
    public void setFreeTests(String freeTests) { this.freeTests = freeTests; }
}
