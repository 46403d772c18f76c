package com.server.auditor.ssh.client.interfaces;

import androidx.annotation.StringRes;

/**
 * A screen that names itself: the host shows this title while the screen is on.
 */
public interface TitleProvider {
    @StringRes
    int getTitleResId();
}
