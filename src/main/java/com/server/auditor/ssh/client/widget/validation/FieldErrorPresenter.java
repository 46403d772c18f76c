/*
 * Runs an ErrorCallback on a MaterialEditText's text and shows or clears the field's error;
 * validate only looks up the string resource and then delegates.
 */
package com.server.auditor.ssh.client.widget.validation;

import androidx.annotation.StringRes;

import com.rengwuxian.materialedittext.MaterialEditText;

/** Checks a field's text and shows the message on the field when the check fails. */
public final class FieldErrorPresenter {

    private final MaterialEditText field;

    public FieldErrorPresenter(MaterialEditText field) {
        this.field = field;
    }

    public boolean validate(@StringRes int message, ErrorCallback<String> check) {
        return validateWithMessage(field.getContext().getString(message), check);
    }

    public boolean validateWithMessage(String message, ErrorCallback<String> check) {
        // String.valueOf never passes null to the check; a null text reaches it as "null".
        boolean valid = check.isValid(String.valueOf(field.getText()));
        // A null error clears any earlier message, so a field that becomes valid loses it.
        field.setError(valid ? null : message);
        return valid;
    }
}
