package model;

/** A pack the user picked from a category banner (CategoryDetailModel), saved as JSON under the pref selectedPacks. */
public class Progress {
    private String name = "", packDate = "", productId = "", desc = "", months = "";
    private int price;

    public void setName(String name) { this.name = name; }
    public void setPackDate(String packDate) { this.packDate = packDate; }
    public void setPrice(int price) { this.price = price; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setMonths(String months) { this.months = months; }
}
