/*
 * Shows Android popup menus anchored to views, all built with the Context given at construction;
 * show inflates the menu resource, routes item clicks to the caller's PopupMenuItemListener and
 * returns the PopupMenu so the caller can keep or dismiss it.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.MenuRes;
import android.widget.PopupMenu;

import com.server.auditor.ssh.client.keymanager.PopupMenuItemListener;

public final class PopupMenuHelper {

    private final Context context;

    public PopupMenuHelper(Context context) {
        this.context = context;
    }

    /** Shows the menu next to the anchor; a picked item goes to the listener. */
    public PopupMenu show(@MenuRes int menuId, View anchor, PopupMenuItemListener listener) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.inflate(menuId);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
        return popupMenu;
    }
}
