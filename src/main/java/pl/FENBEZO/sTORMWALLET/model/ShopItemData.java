package pl.FENBEZO.sTORMWALLET.model;

import java.util.List;

public record ShopItemData(
        String id,
        String displayName,
        long priceCents,
        long previousPriceCents,
        List<String> actions
) {

    /**
     * Copies the actions so later changes to the caller's list don't reach this record, and the
     * stored list can't be modified.
     */
    public ShopItemData {
        actions = List.copyOf(actions);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getPriceCents() {
        return priceCents;
    }

    public long getPreviousPriceCents() {
        return previousPriceCents;
    }

    public List<String> getActions() {
        return actions;
    }
}
