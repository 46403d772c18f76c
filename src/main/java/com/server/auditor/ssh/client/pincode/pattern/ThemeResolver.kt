/*
 * Resolves theme attributes to resource ids. resolveAttribute is asked to follow references, so a
 * chain of attributes ends at the final resource.
 */
package com.server.auditor.ssh.client.pincode.pattern

import android.content.Context
import android.util.TypedValue

object ThemeResolver {
    /** The resource that [attr] points at in the context's theme; 0 when the theme has none. */
    @JvmStatic
    fun getResourceIdFromAttr(context: Context, attr: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.resourceId else 0
    }
}
