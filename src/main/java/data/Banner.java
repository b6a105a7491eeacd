package data;

/**
 * One banner of a category (CategoryDetailModel, BannerAdapter): its image, and what a tap does by type (1 = save
 * the pack it offers: name, pack date, price, product id, description, months; 2 = open its link under its title).
 */
public class Banner {
    private int bannerType;
    private String image = "", groupId = "", months = "", price = "", productId = "", packDate = "", name = "", desc = "", link = "", title = "";

    public int getBannerType() { return bannerType; }
    public void setBannerType(int bannerType) { this.bannerType = bannerType; }
    public String getImageUrl() { return image; }
    public void setImage(String image) { this.image = image; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getMonths() { return months; }
    public void setMonths(String months) { this.months = months; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getPackDate() { return packDate; }
    public void setPackDate(String packDate) { this.packDate = packDate; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
