package model;

/** A labelled amount (also a course's attendance: course name and percentage). */
public class PriceItem {
    private String label = "";
    private double price;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
