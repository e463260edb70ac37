/*
 * Exposes the SQLite "restaurant" table from FenviZaDatabase to other components through the
 * ContentResolver. One URI, the table path under the authority, is mapped to the code RESTAURANT.
 * Each operation matches the incoming URI first and only then touches the database. Writes that
 * change rows call notifyChange on the same URI, and query registers its cursor for that URI, so
 * open cursors learn of later inserts, updates and deletes. onCreate must have run and built the
 * helper before any other method uses it.
 */
package com.fenviza.inrestoc.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Content provider over the single "restaurant" table under authority "com.fenviza.inrestoc".
 * Every operation throws UnsupportedOperationException for other URIs, except bulkInsert, which
 * defers to the base class.
 */
public class FenviZaContentProvider extends ContentProvider {

    /**
     * RESTAURANT is a compile-time constant, so its value 100 is already known when this
     * initializer calls buildUriMatcher, even though it is declared below.
     */
    private static final UriMatcher sUriMatcher= buildUriMatcher();
    private static final int RESTAURANT = 100;

    private FenviZaDatabase mDBOpenHelper;

    private static final SQLiteQueryBuilder sRestaurantQueryBuilder ;

    static{
        sRestaurantQueryBuilder = new SQLiteQueryBuilder();

    }

    private static UriMatcher buildUriMatcher(){
        // NO_MATCH is the root code, so any URI other than the exact "restaurant" path matches as
        // NO_MATCH and falls into the default branches.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("com.fenviza.inrestoc","restaurant",
                RESTAURANT);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database file is opened on the first
        // getReadableDatabase or getWritableDatabase call.
        mDBOpenHelper = new FenviZaDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);

        switch (match){
            case RESTAURANT:
                // This is a directory MIME type, since the one matched URI stands for the whole
                // table rather than a single row.
                return "vnd.android.cursor.dir/com.fenviza.inrestoc/restaurant";
            default:
                throw new UnsupportedOperationException("Unknown uri :"+uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor retCursor;
        switch (sUriMatcher.match(uri)){
            case RESTAURANT:{
                // Null groupBy and having pass the caller's selection and sortOrder straight
                // through, and a null projection returns all columns.
                retCursor = db.query(
                        "restaurant",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri :"+uri);
        }
        // Registering the query URI lets this cursor hear the notifyChange calls made after writes
        // in this class.
        retCursor.setNotificationUri(getContext().getContentResolver(),uri);
        return retCursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri returnUri;
        switch (match){
            case RESTAURANT:{
                long _id = db.insert("restaurant",null,values);
                // SQLiteDatabase.insert returns -1 on failure. Any id not above zero throws, so no
                // URI is built and no change is notified. Otherwise the result is the contract's
                // URI for the new row id.
                if(_id > 0){
                    returnUri = FenviZaContract.Restaurant.buildRestaurantUri(_id);
                }else {
                    throw new SQLException("Failed to insert row into "+uri);
                }
                break;
            }
            default: throw new UnsupportedOperationException("Unknown uri :"+uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values){
        final SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match){
            case RESTAURANT:
                // All inserts share one transaction and are committed once. A row whose insert
                // returns -1 is skipped rather than stopping the batch, and only successful rows
                // are counted. For example, three values with one failed insert return 2.
                db.beginTransaction();
                int returnCount = 0;
                for(ContentValues value : values){
                    long _id = db.insert("restaurant", null, value);
                    if (_id != -1) {
                        returnCount++;
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                // Observers are notified once per batch, and not at all when nothing was inserted.
                if (returnCount > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            default:
                // The base implementation calls insert for each value in turn, so a non-empty
                // array ends in this class's UnsupportedOperationException.
                return super.bulkInsert(uri, values);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsDeleted = 0;
        switch (match){
            case RESTAURANT:{
                // The selection and its arguments go straight to SQLite, so a null selection
                // removes every row.
                rowsDeleted = db.delete("restaurant",selection,selectionArgs);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri :"+uri);
        }
        // A delete that matched nothing leaves observers unnotified.
        if(rowsDeleted >0){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsAffected;
        switch (match){
            case RESTAURANT:{
                rowsAffected = db.update("restaurant",values,selection,selectionArgs);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri :"+uri);
        }
        // As with delete, an update that touched no rows sends no change notification.
        if(rowsAffected != 0){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsAffected;
    }
}
