/*
 * Shows an AppCompat alert with the caller's title, the unsynced_message text and an OK button
 * that only closes it. However the dialog closes, through OK or back, its dismiss listener sets
 * the held menu item's icon to ic_unsynced.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/**
 * Tells that the shown item has changes not synced yet. The menu item that opened it shows its
 * attention icon while the dialog is up, and its plain icon again when it closes.
 */
public final class UnsyncedDataDialog {

    private final Context context;
    private final String title;
    private final MenuItem menuItem;

    public UnsyncedDataDialog(Context context, String title, MenuItem menuItem) {
        this.context = context;
        this.title = title;
        this.menuItem = menuItem;
    }

    /**
     * Each call builds a new dialog from the stored fields, so show can run more than once.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(R.string.unsynced_message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> menuItem.setIcon(R.drawable.ic_unsynced))
                .show();
    }
}
