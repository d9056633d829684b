package com.bralevex.library.util.span

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan

/**
 * Builds styled text piece by piece: each setter styles the piece appended last.
 */
class SpanUtils(private val context: Context) {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): SpanUtils = apply {
        start = builder.length
        builder.append(text)
    }

    /** The size in sp when isSp, else in px. */
    fun setFontSize(size: Int, isSp: Boolean): SpanUtils =
        span(AbsoluteSizeSpan(if (isSp) (size * context.resources.displayMetrics.scaledDensity).toInt() else size))

    fun setClickSpan(clickSpan: ClickableSpan): SpanUtils = span(clickSpan)

    private fun span(what: Any): SpanUtils = apply {
        builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun create(): SpannableStringBuilder = builder
}
