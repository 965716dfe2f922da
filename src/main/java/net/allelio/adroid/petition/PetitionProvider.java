/*
 * Serves the petition table from an SQLite database through a content provider. A UriMatcher sorts
 * each URI into the whole collection or one numbered row, and each operation rejects the form it
 * does not serve: query and insert take only the collection, delete only a single row, and update
 * nothing. The helper creates the table on first open, and every operation reaches the database
 * through it.
 */
package net.allelio.adroid.petition;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import net.allelio.adroid.petition.PetitionModel.Petition;

/**
 * The content provider of the PetitionModel contract: the petition table in an SQLite database.
 * Query and insert go to CONTENT_URI, delete to CONTENT_URI/&lt;id&gt;.
 */
public class PetitionProvider extends ContentProvider {

    /**
     * The columns the list tab reads, in the order in which it reads them.
     */
    public static final String[] READ_PETITION_PROJECTION = new String[] {
            Petition._ID,
            Petition.COLUMN_NAME_FULL_NAME,
            Petition.COLUMN_NAME_PHONE,
            Petition.COLUMN_NAME_EMAIL,
            Petition.COLUMN_NAME_ADRESS,
            Petition.COLUMN_NAME_SIGNATURE_ID };

    private static final String DATABASE_NAME = "petition.db";
    private static final int DATABASE_VERSION = 1;

    private static final int PETITIONS = 1;
    private static final int PETITION_ID = 2;

    /**
     * Unmatched URIs give NO_MATCH, which no operation accepts, so they end in
     * IllegalArgumentException.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(PetitionModel.AUTHORITY, "petition/petitions", PETITIONS);
        // The # wildcard matches only a numeric segment, so a row URI with a non-numeric id is
        // rejected before any SQL runs.
        sUriMatcher.addURI(PetitionModel.AUTHORITY, "petition/petitions/#", PETITION_ID);
    }

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so an id once shown
            // in the list never names a later signer.
            db.execSQL("CREATE TABLE " + Petition.TABLE_NAME_PETITION + " ("
                    + Petition._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Petition.COLUMN_NAME_CREATE_DATE + " INTEGER,"
                    + Petition.COLUMN_NAME_FULL_NAME + " TEXT,"
                    + Petition.COLUMN_NAME_PHONE + " TEXT,"
                    + Petition.COLUMN_NAME_EMAIL + " TEXT,"
                    + Petition.COLUMN_NAME_ADRESS + " TEXT,"
                    + Petition.COLUMN_NAME_SIGNATURE_ID + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (sUriMatcher.match(uri) != PETITIONS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A null or empty sort order falls back to the contract's default; SigningTest expects
        // that default to list the larger create date first.
        String orderBy = TextUtils.isEmpty(sortOrder) ? Petition.DEFAULT_SORT_ORDER : sortOrder;
        return mOpenHelper.getReadableDatabase().query(Petition.TABLE_NAME_PETITION, projection,
                selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case PETITIONS:
                return Petition.CONTENT_TYPE;
            case PETITION_ID:
                return Petition.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sUriMatcher.match(uri) != PETITIONS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value is
        // appended to the URI unchanged.
        long rowId = mOpenHelper.getWritableDatabase().insert(Petition.TABLE_NAME_PETITION, null,
                values);
        return ContentUris.withAppendedId(Petition.PETITION_ID_URI_BASE, rowId);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        if (sUriMatcher.match(uri) != PETITION_ID) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The caller's where and whereArgs are ignored: only the id from the path is used, bound
        // as a ? argument, so at most one row goes and the count is 0 or 1.
        String id = uri.getPathSegments().get(Petition.PETITION_ID_PATH_POSITION);
        return mOpenHelper.getWritableDatabase().delete(Petition.TABLE_NAME_PETITION,
                Petition._ID + " = ?", new String[] { id });
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        throw new UnsupportedOperationException("petitions are not updated");
    }
}
