package com.dorrenor.widget.tag

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A small label on an order. */
class TagView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
