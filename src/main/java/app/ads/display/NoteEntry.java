/*
 * Serializable record for one stored item: an id, a category key, a title, a date-time string and
 * the content, plus a selected flag that NotesDatabase never reads or writes. The string fields
 * start empty and their setters reject null. The date-time is kept as text even though
 * NotesDatabase stores it as a long; a stored 1234, for example, reads back as "1234".
 */
package app.ads.display;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class NoteEntry implements Serializable {
    private boolean selected;

    private String id = "";

    private String title = "";

    private String category = "";

    private String content = "";

    private String dateTime = "";

    public final String getCategory() {
        return this.category;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getDateTime() {
        return this.dateTime;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setCategory(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.category = str;
    }

    public final void setContent(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.content = str;
    }

    public final void setDateTime(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.dateTime = str;
    }

    public final void setId(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.id = str;
    }

    public final void setSelected(boolean z) {
        this.selected = z;
    }

    public final void setTitle(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.title = str;
    }
}
