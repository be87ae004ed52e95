/*
 * Mutable holder that pairs a category key and its display label with a record count. The two
 * strings start empty and their setters reject null; the count starts at zero and accepts any
 * long.
 */
package app.ads.display;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryCount {
    private long count;

    private String label = "";

    private String key = "";

    public final long getCount() {
        return this.count;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setCount(long count) {
        this.count = count;
    }

    public final void setKey(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.key = str;
    }

    public final void setLabel(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.label = str;
    }
}
