/*
 * Shows an AppCompat confirmation dialog at once. Only the positive button calls onContinue;
 * cancel has no listener, so it just closes the dialog, as the back button does.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

public final class DialogUtils {

    private DialogUtils() {
    }

    /** Asks whether to go on although a key with the title exists; "continue" calls the listener. */
    public static void showSshKeyExistsDialog(Context context, DialogInterface.OnClickListener onContinue) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.ssh_key_exists_title)
                .setMessage(R.string.ssh_key_exists_message)
                .setPositiveButton(R.string.continue_button, onContinue)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
