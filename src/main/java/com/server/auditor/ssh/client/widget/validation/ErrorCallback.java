/*
 * A check on a value that returns true when the value passes; FieldErrorPresenter hands it the
 * field's text.
 */
package com.server.auditor.ssh.client.widget.validation;

public interface ErrorCallback<T> {
    boolean isValid(T value);
}
