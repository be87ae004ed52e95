/*
 * Writes every note to an encrypted, zipped backup file and reads such a file back into the note
 * database. backup turns notes into JSON files of up to 1000 notes each under the cache folder
 * newBackFile. It encrypts each file through PasswordCryptoKt, zips that folder's files into the
 * download folder and deletes the folder. restore unzips an archive into the same cache folder,
 * then decrypts and parses each file and inserts, overwrites or skips each note by id. The two
 * methods share the newBackFile scratch folder and the JSON key names, and restore fills
 * skippedTitles for getSkippedTitles to read afterwards.
 */
package app.backup;

import app.settings.AppActivity;

import app.ads.display.AppUtilsKt;
import app.ads.display.NoteEntry;
import app.ads.display.NotesDatabase;
import app.ads.display.PrefsManager;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.logging.AppLogger;

import storage.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackupManager {
    /**
     * JSON field names used both when writing and when reading back; renaming any of them makes
     * getString throw on older backups, so restore returns false for them.
     */
    private final String NAME_KEY = "title";
    private final String ID_KEY = "id";
    private final String CATEGORY_KEY = "category";
    private final String TIME_KEY = "dateandtime";
    private final String CONTENT_KEY = "content";
    private final AppActivity activity;
    private final String backupDir;
    private final String cacheDir;
    /**
     * Titles of notes left unchanged by the last restore because their id already existed and
     * replaceAll was false; cleared at the start of each restore.
     */
    private final ArrayList skippedTitles;

    public BackupManager(AppActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.backupDir = StorageUtils.getStoragePath(activity) + "/Download/PasswordManager";
        this.cacheDir = String.valueOf(activity.getCacheDir());
        this.skippedTitles = new ArrayList();
    }

    /**
     * Extracts zipPath into a folder under location named after the archive without its extension,
     * so a.pbf unpacked into cache/newBackFile lands in cache/newBackFile/a, the folder restore
     * lists afterwards. Any I/O or path failure surfaces as an IllegalStateException, which
     * restore's catch turns into a false result.
     */
    private final void unzip(String zipPath, String location) {
        try {
            AppLogger.INSTANCE.log("Filename :: " + zipPath);
            File file = new File(location + '/' + FilesKt.getNameWithoutExtension(new File(zipPath)));
            file.mkdirs();
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry zipEntry;
            try {
                for (zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
                    File entryFile = new File(file, zipEntry.getName());
                    // Canonical paths resolve .. segments and links, so the containment check
                    // below compares real locations rather than the raw entry names.
                    String canonicalPath = entryFile.getCanonicalPath();
                    Intrinsics.checkNotNullExpressionValue(canonicalPath, "getCanonicalPath(...)");
                    String folderPath = file.getCanonicalPath();
                    Intrinsics.checkNotNullExpressionValue(folderPath, "getCanonicalPath(...)");
                    // Reject entries that would end up outside the target folder (the separator keeps a
                    // sibling folder whose name starts with the same text out)
                    if (!StringsKt.startsWith(canonicalPath, folderPath + File.separator, false)) {
                        throw new SecurityException();
                    }

                    // Creating the parent covers entries whose folders have no directory entry of
                    // their own in the archive.
                    File parentFile = entryFile.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }

                    // Directory entries write nothing; their folders come into being through the
                    // parent creation for the files inside them.
                    if (!zipEntry.isDirectory()) {
                        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(entryFile));

                        try {
                            // Copies only the current entry's bytes, because the zip stream
                            // reports end of data at each entry boundary.
                            ByteStreamsKt.copyTo(zipInputStream, outputStream, 8192);
                            outputStream.flush();
                        } catch (Throwable throwable) {
                            // Close the stream while keeping the original failure as the primary exception
                            try {
                                throw throwable;
                            } catch (Throwable rethrown) {
                                CloseableKt.closeFinally(outputStream, throwable);
                                throw rethrown;
                            }
                        }

                        CloseableKt.closeFinally(outputStream, null);
                        zipInputStream.closeEntry();
                    }
                }
            } catch (Throwable throwable) {
                try {
                    throw throwable;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(zipInputStream, throwable);
                    throw rethrown;
                }
            }

            CloseableKt.closeFinally(zipInputStream, null);
            AppLogger.INSTANCE.log("Unzip Success");
        } catch (Exception e) {
            // restore reports the failure
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes each given file as a top-level entry named by its file name only, so folder structure
     * is not kept. Any exception is printed and swallowed, so the caller gets no signal and a
     * partly written archive may remain at outputZipFile.
     */
    private final void zipFiles(File[] fileArray, String outputZipFile) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outputZipFile);

            try {
                ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));

                try {
                    for (File file : fileArray) {
                        FileInputStream inputStream = new FileInputStream(file);

                        try {
                            // putNextEntry closes the previous entry, so no explicit closeEntry is
                            // needed between files.
                            zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
                            ByteStreamsKt.copyTo(inputStream, zipOutputStream, 8192);
                            zipOutputStream.flush();
                        } catch (Throwable throwable) {
                            try {
                                throw throwable;
                            } catch (Throwable rethrown) {
                                CloseableKt.closeFinally(inputStream, throwable);
                                throw rethrown;
                            }
                        }

                        CloseableKt.closeFinally(inputStream, null);
                    }
                } catch (Throwable throwable) {
                    try {
                        throw throwable;
                    } catch (Throwable rethrown) {
                        CloseableKt.closeFinally(zipOutputStream, throwable);
                        throw rethrown;
                    }
                }

                // Closing the zip stream writes the archive's central directory; until then the
                // output is not a readable zip.
                CloseableKt.closeFinally(zipOutputStream, null);
            } catch (Throwable throwable) {
                try {
                    throw throwable;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(fileOutputStream, throwable);
                    throw rethrown;
                }
            }

            CloseableKt.closeFinally(fileOutputStream, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds JSON chunks of at most 1000 notes, each holding a data array and the stored e-mail,
     * encrypts them with an empty key (so the stored e-mail is the key) and writes them as
     * backupfile0, backupfile1 and so on. For 2500 notes that gives files of 1000, 1000 and 500;
     * exactly 1000 notes gives a full backupfile0 plus a backupfile1 with an empty array, and no
     * notes gives one file with an empty array. Errors are printed and swallowed.
     */
    public final void backup() {
        JSONObject jSonObjectData = new JSONObject();
        JSONArray jsonArrayData = new JSONArray();
        String emailKey = "email";

        try {
            int count = 0;

            for (NoteEntry obj : NotesDatabase.getAllNotes(this.activity)) {
                JSONObject jSonObject = new JSONObject();
                jSonObject.put(this.ID_KEY, obj.getId());
                jSonObject.put(this.CATEGORY_KEY, obj.getCategory());
                jSonObject.put(this.NAME_KEY, obj.getTitle());
                jSonObject.put(this.TIME_KEY, obj.getDateTime());
                jSonObject.put(this.CONTENT_KEY, obj.getContent());
                jsonArrayData.put(jSonObject);
                // A full chunk goes to its own file and fresh objects are started, so no file
                // holds more than 1000 notes; count numbers the files in order.
                if (jsonArrayData.length() == 1000) {
                    jSonObjectData.put("data", jsonArrayData);
                    jSonObjectData.put(emailKey, PrefsManager.getEmail(this.activity));
                    File folder = new File(this.cacheDir + "/newBackFile");
                    folder.mkdirs();
                    String content = jSonObjectData.toString();
                    Intrinsics.checkNotNullExpressionValue(content, "toString(...)");
                    content = PasswordCryptoKt.encrypt(this.activity, content, "");
                    String path = folder.getAbsolutePath() + "/backupfile" + count;
                    AppUtilsKt.writeFileText(this.activity, path, content);
                    jSonObjectData = new JSONObject();
                    jsonArrayData = new JSONArray();
                    ++count;
                }
            }

            // The remainder, possibly empty, always becomes the last file.
            jSonObjectData.put("data", jsonArrayData);
            jSonObjectData.put(emailKey, PrefsManager.getEmail(this.activity));
            File folder = new File(this.cacheDir + "/newBackFile");
            folder.mkdirs();
            String content = jSonObjectData.toString();
            Intrinsics.checkNotNullExpressionValue(content, "toString(...)");
            content = PasswordCryptoKt.encrypt(this.activity, content,  "");
            String path = folder.getAbsolutePath() + "/backupfile" + count;
            AppUtilsKt.writeFileText(this.activity, path, content);
            String timeStamp = (new SimpleDateFormat("MM-dd-yyyy-hh-mm-ss", Locale.getDefault())).format(new Date());
            (new File(this.backupDir)).mkdirs();
            // Every file in newBackFile goes into the archive, including any left there earlier;
            // listFiles returns null if the folder cannot be listed, and then no archive is
            // written.
            File[] files = folder.listFiles();
            if (files != null) {
                String out = this.backupDir + "/" + "Password_Backup_" + timeStamp + ".pbf";
                this.zipFiles(files, out);
            }

            // The scratch folder is removed after zipping; an exception thrown earlier skips this,
            // and the files stay in the cache.
            StorageUtils.deleteRecursive(this.activity, folder.getAbsolutePath(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the live list filled by the last restore, not a copy, so the next restore call
     * clears and refills it.
     */
    public final ArrayList getSkippedTitles() {
        return this.skippedTitles;
    }

    /**
     * Restores notes from an archive path and returns false if unzipping, reading, decrypting or
     * parsing fails. A note with a new id is inserted; a note with an existing id is updated when
     * replaceAll is true, otherwise its title goes to skippedTitles. Notes written before a
     * failure stay in the database, because nothing is rolled back.
     */
    public final boolean restore(String filename, boolean replaceAll) {
        Intrinsics.checkNotNullParameter(filename, "filename");

        this.skippedTitles.clear();

        // Ids are read once before the loop, so notes inserted during this restore are not among
        // them.
        List noteIds = NotesDatabase.getAllIds(this.activity);
        boolean restored = true;
        try {
            String backFilename = (new File(filename)).getName();
            String cacheFolder = this.cacheDir + "/newBackFile";
            this.unzip(filename, cacheFolder);
            Intrinsics.checkNotNull(backFilename);
            // Drops the last four characters to find the folder unzip created, so
            // Password_Backup_X.pbf gives Password_Backup_X. This matches unzip's folder only for
            // a three-letter extension, and a name shorter than four characters throws and yields
            // false.
            String baseName = backFilename.substring(0, backFilename.length() - 4);
            Intrinsics.checkNotNullExpressionValue(baseName, "substring(...)");
            File folder = new File(cacheFolder + "/" + baseName);
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    String fileContent = AppUtilsKt.readFileText(this.activity, f.toString());
                    String dataStr = PasswordCryptoKt.decrypt(this.activity, fileContent, "");
                    // A failed decryption shows up as an empty string from PasswordCryptoKt; the
                    // loop stops there and skips the remaining files, but the scratch folder is
                    // still deleted below.
                    if (dataStr.length() <= 0) {
                        restored = false;
                        break;
                    }

                    JSONObject dataObject = new JSONObject(dataStr);
                    // The stored e-mail is only logged, never compared with the current one.
                    AppLogger.INSTANCE.log("email :: " + dataObject.getString("email"));
                    JSONArray array = dataObject.getJSONArray("data");
                    AppLogger.INSTANCE.log("jsonArray :: " + array.length());
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject singleObj = array.getJSONObject(i);
                        // Backup ids are compared as strings against the ids taken from the
                        // database.
                        if (!noteIds.contains(singleObj.getString(this.ID_KEY))) {
                            // The time is read as a string and parsed to a long; a non-numeric
                            // value throws and ends the restore with false.
                            NotesDatabase.insertNote(this.activity, singleObj.getString(this.ID_KEY), singleObj.getString(this.CATEGORY_KEY), singleObj.getString(this.NAME_KEY),
                                    Long.parseLong(singleObj.getString(this.TIME_KEY)), singleObj.getString(this.CONTENT_KEY));
                        } else if (replaceAll) {
                            NotesDatabase.updateNote(this.activity, singleObj.getString(this.CATEGORY_KEY), singleObj.getString(this.NAME_KEY), Long.parseLong(singleObj.getString(this.TIME_KEY)),
                                    singleObj.getString(this.CONTENT_KEY), singleObj.getString(this.ID_KEY));
                        } else {
                            this.skippedTitles.add(singleObj.getString(this.NAME_KEY));
                        }

                    }
                }
            }

            // Deletes the whole newBackFile folder, not only the unpacked subfolder; this runs on
            // normal completion and after the decryption break, but not after an exception.
            StorageUtils.deleteRecursive(this.activity, this.cacheDir + "/newBackFile", false);
        } catch (Exception e) {
            e.printStackTrace();
            restored = false;
        }

        return restored;
    }
}
