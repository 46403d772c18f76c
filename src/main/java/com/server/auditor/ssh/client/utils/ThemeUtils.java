/*
 * Reads colours from a theme and tints menu icons with them; tintMenu picks one of two attributes,
 * resolves it through getThemeColor and tints each icon.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;

import androidx.annotation.AttrRes;
import androidx.appcompat.view.menu.MenuBuilder;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The colour that the context's theme gives the attribute. */
    public static int getThemeColor(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // With references resolved, a colour resource leaves a non-zero resourceId and is read
        // through getColor; a colour literal has resourceId 0 and its value in data.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    /** Tints the menu's icons with the toolbar element colour, or the accent colour. */
    public static void tintMenu(Menu menu, boolean accent) {
        // the menu's own context carries the activity's theme; the application's has none
        Context context = menu instanceof MenuBuilder ? ((MenuBuilder) menu).getContext() : TermiusApplication.getTermiusAppContext();
        int color = getThemeColor(context, accent ? R.attr.colorAccent : R.attr.toolbarElementColor);
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate() gives this icon its own state, so the tint does not spread to other
                // uses of the same drawable resource.
                icon.mutate().setTint(color);
            }
        }
    }
}
