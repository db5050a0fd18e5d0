package pl.FENBEZO.sTORMWALLET.model;

import java.util.List;

public record ShopItemData(
        String key,
        String displayName,
        long priceCents,
        long sellCents,
        List<String> lore
) {

    /**
     * Copies the lore so later changes to the caller's list don't reach this record, and the
     * stored list can't be modified.
     */
    public ShopItemData {
        lore = List.copyOf(lore);
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getPriceCents() {
        return priceCents;
    }

    public long getSellCents() {
        return sellCents;
    }

    public List<String> getLore() {
        return lore;
    }
}
