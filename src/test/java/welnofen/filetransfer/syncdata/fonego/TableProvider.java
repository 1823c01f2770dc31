/*
 * Serves the contacts and media authorities in tests, with one in-memory SQLite database per
 * instance. Every operation first calls table, which builds the table name from the path, creates
 * the table if it is missing, and adds columns it has not seen. where and args then narrow the
 * statement to a single row when the URI ends in a number.
 */
package welnofen.filetransfer.syncdata.fonego;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test stand-in for Android's contacts and media providers, which Robolectric does not have. Each path is an SQLite
 * table (content://AUTHORITY/a/b is table a_b, content://AUTHORITY/a/b/ID its row ID) that gets the columns of the
 * values written to it (INTEGER for names ending in "id"); files are read from files/PATH_WITH_UNDERSCORES;
 * "scan_file" adds an existing file as a video.
 */
public class TableProvider extends ContentProvider {
    public SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    public String table(Uri uri, Set<String> columns) {
        List<String> path = new ArrayList<>(uri.getPathSegments());
        // A numeric last segment is a row id, not part of the name; segments raw_contacts and 5
        // give table raw_contacts.
        if (!path.isEmpty() && path.get(path.size() - 1).matches("\\d+")) {
            path.remove(path.size() - 1);
        }
        String table = String.join("_", path);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY)");
        Set<String> have = new HashSet<>();
        try (Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (info.moveToNext()) {
                have.add(info.getString(1));
            }
        }
        for (String column : columns) {
            // Only word-character names are added, and have.add returns false for a column already
            // present, so each column is added once. Names ending in id get INTEGER affinity.
            if (column.matches("\\w+") && have.add(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + (column.endsWith("id") ? " INTEGER" : ""));
            }
        }
        return table;
    }

    /** A row URI (…/ID) selects that row: "_id = ?" before the selection, and ID before its arguments. */
    public String where(Uri uri, String selection) {
        // Example: a URI ending in /3 with selection x = ? gives "_id = ? AND (x = ?)", and args
        // puts 3 before the caller's arguments so the placeholders line up.
        return rowId(uri) == null ? selection : "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    public String[] args(Uri uri, String[] args) {
        String id = rowId(uri);
        if (id == null) {
            return args;
        }
        List<String> all = new ArrayList<>(Collections.singletonList(id));
        all.addAll(Arrays.asList(args == null ? new String[0] : args));
        return all.toArray(new String[0]);
    }

    private static String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Projection columns are created as well, so asking for a column that was never written
        // returns nulls instead of an error.
        String table = table(uri, new HashSet<>(Arrays.asList(projection == null ? new String[0] : projection)));
        return db.query(table, projection, where(uri, selection), args(uri, args), null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri, values.keySet()), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri, values.keySet()), values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Delete adds no columns and only creates the table if it is missing, so an unknown table
        // deletes zero rows.
        return db.delete(table(uri, new HashSet<>()), where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Example: path /contacts/1/display_photo opens files/contacts_1_display_photo. The file
        // is always opened read-only, whatever mode is asked for.
        File file = new File(getContext().getFilesDir(), uri.getPath().substring(1).replace('/', '_'));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // Only scan_file on a path that exists inserts a row, and the new row's URI is returned
        // under EXTRA_STREAM; any other call returns an empty bundle.
        if ("scan_file".equals(method) && new File(arg).exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", arg);
            out.putParcelable(Intent.EXTRA_STREAM, insert(Uri.parse("content://media/external/video/media"), values));
        }
        return out;
    }
}
