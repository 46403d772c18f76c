/*
 * Gives a SwipeRefreshLayout's spinner one colour, the colorAccent resource, so it does not cycle
 * through several.
 */
package com.server.auditor.ssh.client.widget;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;

/**
 * One look for every pull-to-refresh list: the spinner in the app's accent colour.
 */
public final class SwipeRefreshLayoutHelper {

    private SwipeRefreshLayoutHelper() {
    }

    public static void setUp(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
    }
}
