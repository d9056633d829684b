// Stand-in for the Tencent navigation UI SDK: margins of the junction close-up (kept, not drawn).
package com.tencent.navix.ui.api.config

class EnlargedMapUIConfig private constructor(val margins: IntArray) {
    class Builder {
        private var margins = IntArray(3)

        fun setMargins(left: Int, top: Int, right: Int) = apply { margins = intArrayOf(left, top, right) }

        fun build() = EnlargedMapUIConfig(margins)
    }

    companion object {
        fun builder() = Builder()
    }
}
