/*
 * Base class for per-table adapters: a subclass names its table and supplies the two conversions
 * between a model and a row. The base uses those conversions for inserts, lookups by _id, updates,
 * and filtered reads in _id order. Every call goes through the given SQLiteOpenHelper, so adapters
 * built over one helper share its database and its transactions.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the records of one table; a record's local id is its _id.
 */
public abstract class DbAdapterAbstract<T> {

    protected final SQLiteOpenHelper dbHelper;
    protected final String table;

    protected DbAdapterAbstract(SQLiteOpenHelper dbHelper, String table) {
        this.dbHelper = dbHelper;
        this.table = table;
    }

    protected abstract T createItemFromCursor(Cursor cursor);

    protected abstract ContentValues toContentValues(T item);

    /** The new record's local id, or -1 when it could not be written. */
    public long add(T item) {
        return dbHelper.getWritableDatabase().insert(table, null, toContentValues(item));
    }

    public T getItemByLocalId(long id) {
        try (Cursor cursor = dbHelper.getReadableDatabase().query(table, null, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // Returns null when no row has that _id; the cursor is closed on return in both cases.
            return cursor.moveToFirst() ? createItemFromCursor(cursor) : null;
        }
    }

    public void update(long id, T item) {
        // Updates the row whose _id equals id; when no such row exists, nothing changes and no
        // error is raised.
        dbHelper.getWritableDatabase().update(table, toContentValues(item), "_id = ?", new String[]{String.valueOf(id)});
    }

    public List<T> getAllItems() {
        return query(null);
    }

    /** Runs the work as one transaction: no other thread writes between its reads and its writes. */
    public void runInTransaction(Runnable work) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // If work throws, setTransactionSuccessful is skipped and endTransaction rolls back
            // everything, including writes made inside work by other adapters on the same helper.
            work.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The records that match the selection (null: all), in _id order. */
    protected List<T> query(String selection, String... args) {
        List<T> items = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().query(table, null, selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                items.add(createItemFromCursor(cursor));
            }
        }
        return items;
    }
}
