/*
 * setStrength turns a zxcvbn Strength into segment colours; init builds the row and starts with
 * every segment grey.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.nulabinc.zxcvbn.Strength

/** Five segments, lit up to the password's score (0..4), red to green. */
class PasswordStrengthBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val segments = List(5) { View(context) }

    init {
        orientation = HORIZONTAL
        // Weight 1 with a width of 0 splits the width equally; marginEnd 4 is in pixels, not dp.
        segments.forEach { addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { marginEnd = 4 }) }
        setStrength(null)
    }

    fun setStrength(strength: Strength?) {
        val score = strength?.score ?: -1
        // Every lit segment takes the colour of the score: score 2 gives segments 0 to 2 COLORS[2]
        // and segments 3 and 4 light grey, while null becomes -1, so all segments are grey.
        segments.forEachIndexed { i, segment -> segment.setBackgroundColor(if (i <= score) COLORS[score] else Color.LTGRAY) }
    }

    private companion object {
        val COLORS = intArrayOf(Color.RED, Color.rgb(255, 120, 0), Color.rgb(230, 190, 0), Color.rgb(120, 190, 0), Color.rgb(0, 150, 60))
    }
}
