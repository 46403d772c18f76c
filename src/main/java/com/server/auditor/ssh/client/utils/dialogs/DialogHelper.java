/*
 * Sets the logout title and message on a framework AlertDialog.Builder that the caller owns and
 * returns that same builder for chaining; nothing is created or shown here.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/** Fills a dialog builder with the app's common questions; the caller adds the buttons. */
public final class DialogHelper {
    private final AlertDialog.Builder builder;

    public DialogHelper(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public AlertDialog.Builder buildLogoutDialog() {
        return builder.setTitle(R.string.logout_title).setMessage(R.string.logout_message);
    }
}
