/*
 * Maps stored SSH keys between the "ssh_keys" table and SshKeyDBModel for DbAdapterAbstract, and
 * adds a lookup by title. Reading a row restores the key's fields and its row id, while writing
 * leaves _id out, so the row id comes only from the database.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public final class SshKeyDBAdapter extends DbAdapterAbstract<SshKeyDBModel> {

    public SshKeyDBAdapter(SQLiteOpenHelper dbHelper) {
        super(dbHelper, "ssh_keys");
    }

    public boolean isSshKeyExists(String title) {
        // Counts rows whose title equals the argument, which is bound as a query parameter so
        // quotes in a title match as plain text; any count above zero means a key with that title
        // exists.
        return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), table, "title = ?", new String[]{title}) > 0;
    }

    @Override
    protected SshKeyDBModel createItemFromCursor(Cursor cursor) {
        SshKeyDBModel key = new SshKeyDBModel(
                cursor.getString(cursor.getColumnIndexOrThrow("title")),
                cursor.getString(cursor.getColumnIndexOrThrow("private_key")),
                cursor.getString(cursor.getColumnIndexOrThrow("public_key")),
                cursor.getString(cursor.getColumnIndexOrThrow("passphrase")),
                cursor.getString(cursor.getColumnIndexOrThrow("key_type")));
        // The model's constructor takes no id, so it is set here afterwards; without this step
        // every key read back would carry id 0.
        key.setIdInDatabase(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        return key;
    }

    @Override
    protected ContentValues toContentValues(SshKeyDBModel key) {
        ContentValues values = new ContentValues();
        values.put("title", key.getTitle());
        values.put("private_key", key.getPrivateKey());
        values.put("public_key", key.getPublicKey());
        values.put("passphrase", key.getPassphrase());
        values.put("key_type", key.getKeyType());
        return values;
    }
}
