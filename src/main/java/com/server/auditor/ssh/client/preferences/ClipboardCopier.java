/*
 * Puts a plain-text clip, built from a label and text, onto the system primary clipboard through a
 * ClipboardHelper.
 */
package com.server.auditor.ssh.client.preferences;

import com.server.auditor.ssh.client.help.ClipboardHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ClipboardCopier {
    private final ClipboardHelper clipboardRepository;

    public ClipboardCopier(ClipboardHelper clipBoardRepository) {
        Intrinsics.checkNotNullParameter(clipBoardRepository, "clipBoardRepository");
        this.clipboardRepository = clipBoardRepository;
    }

    /**
     * Both arguments must be non-null. Setting the primary clip replaces whatever the clipboard
     * manager held before.
     */
    public final void copyToClipboard(String label, String text) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(text, "text");
        clipboardRepository.getClipboardManager().setPrimaryClip(clipboardRepository.createPlainClip(label, text));
    }
}
