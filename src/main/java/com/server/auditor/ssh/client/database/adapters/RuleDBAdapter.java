/*
 * Maps port forwarding rules between the "rules" table and RuleDBModel through the two overrides
 * of DbAdapterAbstract. createItemFromCursor builds a model from one cursor row, and
 * toContentValues turns a model into the column values that a write stores. Both use the same
 * seven column names, so a column renamed in one must be renamed in the other.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

public final class RuleDBAdapter extends DbAdapterAbstract<RuleDBModel> {

    public RuleDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "rules");
    }

    @Override
    protected RuleDBModel createItemFromCursor(Cursor cursor) {
        // The null check turns a NULL host_id into a null Long, which getLong alone cannot return.
        int hostId = cursor.getColumnIndexOrThrow("host_id");
        return new RuleDBModel(
                cursor.isNull(hostId) ? null : cursor.getLong(hostId),
                cursor.getString(cursor.getColumnIndexOrThrow("type")),
                cursor.getString(cursor.getColumnIndexOrThrow("bound_address")),
                cursor.getInt(cursor.getColumnIndexOrThrow("local_port")),
                cursor.getString(cursor.getColumnIndexOrThrow("host")),
                cursor.getInt(cursor.getColumnIndexOrThrow("remote_port")),
                cursor.getString(cursor.getColumnIndexOrThrow("label")));
    }

    @Override
    protected ContentValues toContentValues(RuleDBModel rule) {
        ContentValues values = new ContentValues();
        // A null host id is written as NULL, which the cursor read above turns back into null.
        values.put("host_id", rule.getHostId());
        values.put("type", rule.getType());
        values.put("bound_address", rule.getBoundAddress());
        values.put("local_port", rule.getLocalPort());
        values.put("host", rule.getHost());
        values.put("remote_port", rule.getRemotePort());
        values.put("label", rule.getLabel());
        return values;
    }
}
