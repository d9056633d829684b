package com.bralevex.library

/** A list item click: the adapter library's listener. */
typealias OnItemClickListener = com.chad.library.adapter.base.listener.OnItemClickListener
