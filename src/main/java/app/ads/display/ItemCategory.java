/*
 * Item groupings: all items, or only accounts, cards or notes. The entries field lists them in
 * declaration order.
 */
package app.ads.display;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ItemCategory {
    ALL,
    ACCOUNTS,
    CARDS,
    NOTES;

    private static final EnumEntries<ItemCategory> entries = EnumEntriesKt.enumEntries(values());
}
