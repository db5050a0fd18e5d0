/*
 * Fixed set of shop categories, each with a display label, a button slot and a lowercase config
 * name. parse accepts either the constant name or the config name, ignoring case.
 */
package pl.FENBEZO.sTORMWALLET.model;

public enum ShopCategory {
    KLUCZE("Klucze", 3),
    RANGI("Rangi", 4),
    ZESTAWY("Zestawy", 5);

    private final String label;
    private final int buttonSlot;

    ShopCategory(String label, int buttonSlot) {
        this.label = label;
        this.buttonSlot = buttonSlot;
    }

    public String getLabel() {
        return label;
    }

    public int getButtonSlot() {
        return buttonSlot;
    }

    public String getConfigName() {
        return switch (this) {
            case KLUCZE -> "keys";
            case RANGI -> "ranks";
            case ZESTAWY -> "bundles";
        };
    }

    public static ShopCategory parse(String value) {
        for (ShopCategory category : values()) {
            if (category.name().equalsIgnoreCase(value) || category.getConfigName().equalsIgnoreCase(value)) {
                return category;
            }
        }
        // A null or unmatched value ends here with null, because equalsIgnoreCase returns false
        // for null.
        return null;
    }
}
