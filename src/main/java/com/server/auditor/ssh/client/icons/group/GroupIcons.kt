/*
 * Both icons are new on every call: a GradientDrawable in a palette colour with an intrinsic size
 * of 48 by 48 pixels. @JvmStatic lets Java call GroupIcon.create(context) directly.
 */
package com.server.auditor.ssh.client.icons.group

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.server.auditor.ssh.client.R

/** Placeholder group icons: a grey square for a group, a blue one for a shared group. */
object GroupIcon {
    @JvmStatic
    fun create(context: Context): Drawable = square(ContextCompat.getColor(context, R.color.palette_dark_grey_6))
}

object SharedGroupIcon {
    @JvmStatic
    fun create(context: Context): Drawable = square(ContextCompat.getColor(context, R.color.palette_blue_light))
}

private fun square(color: Int) = GradientDrawable().apply {
    setColor(color)
    setSize(48, 48)
}
