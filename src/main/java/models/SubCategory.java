/*
 * Holds one sub-category's three ids, its refer id and its name, each starting as "" so an unset
 * field reads empty rather than null. Only subId and the name can be read back, and the name comes
 * through getName from subCatName.
 */
package models;

/** A sub-category of an exam level in the new category design (New_Category_Detail, app.category.ui.TopicAdapter). */
public class SubCategory {
    private String subId = "";
    private String subCatName = "";
    private String subCatId = "";
    private String referId = "";

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getName() {
        return subCatName;
    }

    public void setSubCatName(String subCatName) {
        this.subCatName = subCatName;
    }

    public void setSubCatId(String subCatId) {
        this.subCatId = subCatId;
    }

    public void setReferId(String referId) {
        this.referId = referId;
    }
}
