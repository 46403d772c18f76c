/*
 * Attaches a span to the first occurrence of a substring in a SpannableStringBuilder.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.text.SpannableStringBuilder
import android.text.Spanned

object SpanUtils {
    /** Sets [spanObj] on the first occurrence of [text] in [builder], in place; returns [builder]. */
    @JvmStatic
    fun setSpanForSubstring(builder: SpannableStringBuilder, text: String, spanObj: Any): SpannableStringBuilder {
        // For example, "Hello world" with "world" gives start 6, so the span covers 6 to 11. A
        // missing substring gives -1 and leaves the builder unchanged.
        val start = builder.indexOf(text)
        if (start >= 0) {
            builder.setSpan(spanObj, start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
