/*
 * Applies one colour to a Toolbar's title and to whichever of its navigation and overflow icons
 * exist.
 */
package com.server.auditor.ssh.client.utils;

import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarTinter {

    private ToolbarTinter() {
    }

    /** Gives the toolbar's title, up button and overflow icon one colour. */
    public static void tint(Toolbar toolbar, int color) {
        toolbar.setTitleTextColor(color);
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            // mutate() keeps the tint on this toolbar's icon instead of on every drawable loaded
            // from the same resource.
            navigationIcon.mutate().setTint(color);
        }
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.mutate().setTint(color);
        }
    }
}
