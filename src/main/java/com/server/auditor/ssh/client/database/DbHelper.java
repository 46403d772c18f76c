/*
 * Creates the app's SQLite schema in "local.db" at version 1. The schema has tables for keys,
 * rules, configs, identities, proxies and snippets, link tables from configs to identities, and
 * the groups and hosts tables, which carry sync columns. Tables refer to each other by plain
 * INTEGER local ids with no FOREIGN KEY clauses, so SQLite neither checks nor cascades them. The
 * adapters in RecordDBAdapters read and write these exact column names.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database: one table per kind of record that the app keeps.
 */
public final class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        // Passes a null cursor factory; SQLiteOpenHelper runs onCreate only when the database file
        // does not exist yet.
        super(context, "local.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Key material and key type are required columns; only passphrase may be null.
        db.execSQL("CREATE TABLE ssh_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL,"
                + " private_key TEXT NOT NULL, public_key TEXT NOT NULL, passphrase TEXT, key_type TEXT NOT NULL)");
        // Both ports are required; host_id and the other columns may be null.
        db.execSQL("CREATE TABLE rules (_id INTEGER PRIMARY KEY AUTOINCREMENT, host_id INTEGER, type TEXT,"
                + " bound_address TEXT, local_port INTEGER NOT NULL, host TEXT, remote_port INTEGER NOT NULL, label TEXT)");
        // synced records: remote_id is the server's id (null until pushed), status 0 synced, 1 to push, 2 deleted;
        // a host's chain_host_ids are the local ids of its jump hosts, space-separated
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id INTEGER, title TEXT NOT NULL,"
                + " parent_group_id INTEGER, shared INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT 0, updated_at TEXT)");
        // group_id and the three config ids hold local _id values from groups and the config
        // tables; use_counter and shared start at 0 when an insert omits them.
        db.execSQL("CREATE TABLE hosts (_id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id INTEGER, title TEXT, address TEXT,"
                + " group_id INTEGER, ssh_config_id INTEGER, telnet_config_id INTEGER, local_config_id INTEGER,"
                + " chain_host_ids TEXT, os_type TEXT, use_counter INTEGER NOT NULL DEFAULT 0, shared INTEGER NOT NULL DEFAULT 0,"
                + " status INTEGER NOT NULL DEFAULT 0, updated_at TEXT)");
        db.execSQL("CREATE TABLE ssh_configs (_id INTEGER PRIMARY KEY AUTOINCREMENT, port INTEGER, color_scheme TEXT,"
                + " charset TEXT, identity_id INTEGER, proxy_id INTEGER, startup_snippet_id INTEGER)");
        db.execSQL("CREATE TABLE telnet_configs (_id INTEGER PRIMARY KEY AUTOINCREMENT, port INTEGER, color_scheme TEXT,"
                + " charset TEXT, identity_id INTEGER)");
        db.execSQL("CREATE TABLE local_configs (_id INTEGER PRIMARY KEY AUTOINCREMENT, shell_path TEXT, shell_args TEXT,"
                + " color_scheme TEXT, charset TEXT, startup_snippet_id INTEGER)");
        // visible defaults to 1, so an identity inserted without it counts as visible.
        db.execSQL("CREATE TABLE identities (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, username TEXT,"
                + " password TEXT, ssh_key_id INTEGER, visible INTEGER NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE proxies (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, host TEXT,"
                + " port INTEGER NOT NULL, identity_id INTEGER)");
        db.execSQL("CREATE TABLE snippets (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, expression TEXT)");
        // Each link row pairs a config's _id with an identity's _id, and both are required.
        db.execSQL("CREATE TABLE ssh_config_identities (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssh_config_id INTEGER NOT NULL,"
                + " identity_id INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE telnet_config_identities (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " telnet_config_id INTEGER NOT NULL, identity_id INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
