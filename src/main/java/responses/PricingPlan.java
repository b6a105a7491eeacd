package responses;

/** A pricing plan row (app.category.ui.PlanPricingAdapter, app.category.PlanPricingAdapter): name, price and description lines. */
public class PricingPlan {
    private String name = "";
    private String price = "";
    private String[] descriptions = new String[0];

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String[] getDescriptions() {
        return descriptions;
    }
}
