/*
 * Opens the notesvault_db database at schema version 1 and creates the logininfo and notesdata
 * tables the first time it is opened. The notesdata column order set here is the order
 * NotesDatabase relies on when it reads columns by position. onUpgrade does nothing, so raising
 * the version number would leave the existing tables as they are.
 */
package app.ads.display;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

final class VaultDatabaseHelper extends SQLiteOpenHelper {
    public VaultDatabaseHelper(Context context) {
        super(context, "notesvault_db", null, 1);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("create table if not exists logininfo(password text);");
        db.execSQL("create table if not exists notesdata(id text, category text, title text, dateandtime long, content text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
    }
}
