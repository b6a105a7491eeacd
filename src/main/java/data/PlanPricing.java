package data;

/** One plan of a category (CategoryDetailModel, PlanPricingAdapter): its name, description lines and price text. */
public class PlanPricing {
    private String name = "", pricing = "";
    private String[] descriptions = new String[0];

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String[] getDescriptions() { return descriptions; }
    public void setDescriptions(String[] descriptions) { this.descriptions = descriptions; }
    public String getPrice() { return pricing; }
    public void setPricing(String pricing) { this.pricing = pricing; }
}
