/*
 * Callbacks a list screen implements for loading, dialog, message, error, retry, cancel and clear
 * events.
 */
package com.server.auditor.ssh.client.navigation;

public interface ListActionsView {
    void onCancel();

    void onClear();

    void onError(String message);

    void onHideDialog();

    void onMessage(String message);

    void onRetry();

    void onShowDialog();

    void onStartLoading();

    void onStopLoading();
}
