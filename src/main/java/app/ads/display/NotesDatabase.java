/*
 * Single access point to the SQLite vault, which holds item rows in the notesdata table and the
 * login password in the logininfo table. Each public method gets the shared connection from
 * getDatabase, which opens it on first use through VaultDatabaseHelper and reopens it if it was
 * closed. Every method catches and prints its own exceptions, so a failure shows up only as an
 * empty list, an empty map, an empty string or a write that had no effect. The read methods take
 * columns by position and depend on the column order set in the helper's create statement.
 */
package app.ads.display;

import app.logging.AppLogger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NotesDatabase {

    /**
     * One connection shared by every caller in the process; no method in this class closes it.
     */
    private static SQLiteDatabase database;
    public static final NotesDatabase INSTANCE = new NotesDatabase();

    private NotesDatabase() {
    }

    /**
     * Returns the cached connection, or opens a new writable one when there is none or the old one
     * was closed. It passes the application context, so the helper does not keep a reference to an
     * activity.
     */
    private static SQLiteDatabase getDatabase(Context context) {
        SQLiteDatabase current = database;
        if (current == null || (current != null && !current.isOpen())) {
            AppLogger.INSTANCE.log("Creating new DB");
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            database = new VaultDatabaseHelper(applicationContext).getWritableDatabase();
        }
        SQLiteDatabase opened = database;
        Intrinsics.checkNotNull(opened);
        return opened;
    }

    /**
     * Deletes every row of the named table but keeps the table itself. The name is used exactly as
     * given.
     */
    public static void clearTable(Context context, String tableName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        try {
            getDatabase(context).delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row with this id. An id that matches no row is not an error.
     */
    public static void deleteNote(Context context, String id) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(id, "id");
        try {
            getDatabase(context).delete("notesdata", "id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects every id in the order the query returns them. It returns an empty list when the
     * table is empty or the query fails.
     */
    public static List<String> getAllIds(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        List<String> list = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = getDatabase(context).rawQuery("select id from notesdata", null);
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
        if (cursor == null) {
            return list;
        }
        try {
            try {
                // moveToFirst is called only after a non-zero count. The do-while reads the first
                // row before advancing and stops when moveToNext returns false.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String string = cursor.getString(0);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        list.add(string);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                // closeFinally closes the cursor and attaches any close failure to the original
                // error. That error is rethrown, then caught and printed by the outer handler.
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            CloseableKt.closeFinally(cursor, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Counts rows per category, keyed by category, in the order the query returns the groups. Rows
     * with the categories A, A and B give {A=2, B=1}. Column 0 is the count and column 1 the
     * category, matching the select list.
     */
    public static Map<String, Integer> getCategoryCounts(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Map<String, Integer> map = new LinkedHashMap<>();
        Cursor cursor;
        try {
            cursor = getDatabase(context).rawQuery("select count(*), category from notesdata group by category", null);
        } catch (Exception e) {
            e.printStackTrace();
            return map;
        }
        if (cursor == null) {
            return map;
        }
        try {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String string = cursor.getString(1);
                        // A group whose category is null fails this check. The throw is caught
                        // below and the map built so far is returned.
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        map.put(string, cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            CloseableKt.closeFinally(cursor, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Loads every row as a NoteEntry by column position: 0 id, 1 category, 2 title, 3 dateandtime,
     * 4 content. A null in any of these columns stops the loop, and only the entries read before
     * it are returned.
     */
    public static ArrayList<NoteEntry> getAllNotes(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ArrayList<NoteEntry> list = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = getDatabase(context).rawQuery("select * from notesdata", null);
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
        if (cursor == null) {
            return list;
        }
        try {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        NoteEntry noteEntry = new NoteEntry();
                        String string = cursor.getString(0);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        noteEntry.setId(string);
                        String string2 = cursor.getString(1);
                        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                        noteEntry.setCategory(string2);
                        String string3 = cursor.getString(2);
                        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                        noteEntry.setTitle(string3);
                        String string4 = cursor.getString(3);
                        Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                        // The dateandtime column was written as a long, but getString returns its
                        // digits as text.
                        noteEntry.setDateTime(string4);
                        String string5 = cursor.getString(4);
                        Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                        noteEntry.setContent(string5);
                        list.add(noteEntry);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            CloseableKt.closeFinally(cursor, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Inserts a new row without checking for an existing id. Calling it twice with the same id
     * leaves two rows, and the id-based update and delete methods then act on both.
     */
    public static void insertNote(Context context, String id, String currentCategory, String title, long dateTime, String content) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(currentCategory, "currentCategory");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(content, "content");
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("category", currentCategory);
            contentValues.put("title", title);
            contentValues.put("dateandtime", Long.valueOf(dateTime));
            contentValues.put("content", content);
            getDatabase(context).insert("notesdata", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a new row to logininfo and keeps the old ones. getLoginPassword reads whichever row its
     * query returns first, so after several saves it need not return the latest password.
     */
    public static void savePassword(Context context, String password) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(password, "password");
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("password", password);
            getDatabase(context).insert("logininfo", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the password from the first logininfo row, or an empty string when the table has no
     * rows or the query fails.
     */
    public static String getLoginPassword(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String password = "";
        Cursor cursor;
        try {
            cursor = getDatabase(context).rawQuery("select * from logininfo", null);
        } catch (Exception e) {
            e.printStackTrace();
            return password;
        }
        if (cursor == null) {
            return password;
        }
        try {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String string = cursor.getString(0);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    password = string;
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            CloseableKt.closeFinally(cursor, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    /**
     * Builds the select on notesdata by inserting where and sort directly into the SQL text. So
     * where must be empty or start with the where keyword, and sort must be a valid order-by
     * expression. For example, where "where category='notes'" with sort "title asc" gives select *
     * from notesdata where category='notes' order by title asc. An empty sort makes the SQL
     * invalid, and the method then returns an empty list.
     */
    public static ArrayList<NoteEntry> queryNotes(Context context, String where, String sort) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(where, "where");
        Intrinsics.checkNotNullParameter(sort, "sort");
        ArrayList<NoteEntry> list = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = getDatabase(context).rawQuery("select * from notesdata " + where + " order by " + sort, null);
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
        if (cursor == null) {
            return list;
        }
        try {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        NoteEntry noteEntry = new NoteEntry();
                        String string = cursor.getString(0);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        noteEntry.setId(string);
                        String string2 = cursor.getString(1);
                        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                        noteEntry.setCategory(string2);
                        String string3 = cursor.getString(2);
                        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                        noteEntry.setTitle(string3);
                        String string4 = cursor.getString(3);
                        Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                        noteEntry.setDateTime(string4);
                        String string5 = cursor.getString(4);
                        Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                        noteEntry.setContent(string5);
                        list.add(noteEntry);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            CloseableKt.closeFinally(cursor, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Replaces only the content of rows with this id; the other columns keep their values.
     */
    public static void updateContent(Context context, String content, String id) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(id, "id");
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("content", content);
            getDatabase(context).update("notesdata", contentValues, "id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the category, title, date-time and content of rows with this id; the id itself
     * never changes. If no row matches, nothing is written and no error is raised.
     */
    public static void updateNote(Context context, String currentCategory, String title, long dateTime, String content, String id) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(currentCategory, "currentCategory");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(id, "id");
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("category", currentCategory);
            contentValues.put("title", title);
            contentValues.put("dateandtime", Long.valueOf(dateTime));
            contentValues.put("content", content);
            getDatabase(context).update("notesdata", contentValues, "id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
