/*
 * Holds a category's exam levels and its rating as parsed objects, with each level's id and its
 * English and Hindi names. The list and the strings start empty, so a response without levels
 * yields an empty list rather than null.
 */
package responses;

import java.util.ArrayList;

/** The exam levels of a category with its rating (New_Category_Detail, app.category.ui.SubCategoryAdapter). */
public class ExamLevelResponse {
    private ArrayList<ExamLevelData> examLevels = new ArrayList<>();
    private String rating = "";

    public ArrayList<ExamLevelData> getExamLevels() {
        return examLevels;
    }

    /**
     * Replaces the default list with the one passed in, keeping that reference, so later changes
     * to it show through getExamLevels. A null is stored as given.
     */
    public void setExamLevels(ArrayList<ExamLevelData> examLevels) {
        this.examLevels = examLevels;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /** One exam level: its id and its name (English and Hindi). */
    public static class ExamLevelData {
        private String examLevelId = "";
        private String examLevelName = "";
        private String examLevelNameHindi = "";

        public String getExamLevelId() {
            return examLevelId;
        }

        /**
         * Same value as getExamLevelId.
         */
        public String getId() {
            return examLevelId;
        }

        public void setExamLevelId(String examLevelId) {
            this.examLevelId = examLevelId;
        }

        public String getName() {
            return examLevelName;
        }

        public void setExamLevelName(String examLevelName) {
            this.examLevelName = examLevelName;
        }

        /**
         * The Hindi name has only a setter here; getName returns the English name.
         */
        public void setExamLevelNameHindi(String examLevelNameHindi) {
            this.examLevelNameHindi = examLevelNameHindi;
        }
    }
}
