/*
 * Terminal display contract with a readiness callback and a readable, settable font size.
 */
package com.server.auditor.ssh.client.ssh.terminal;

public interface TerminalView {

    interface TerminalCallback {
        void onReady();
    }

    void setCallback(TerminalCallback callback);

    float getFontSize();

    void setFontSize(float size);
}
