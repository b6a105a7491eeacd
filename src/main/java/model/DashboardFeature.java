package model;

/** One tile of the dashboard's feature grid: its name, its icon's character code and whether the user may open it. */
public class DashboardFeature {
    private final String name;
    private final int iconCode;
    private final boolean enabled;

    public DashboardFeature(String name, int iconCode, boolean enabled) {
        this.name = name;
        this.iconCode = iconCode;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public int getIconCode() {
        return iconCode;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
