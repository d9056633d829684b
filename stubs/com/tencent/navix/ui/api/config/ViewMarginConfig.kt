// Stand-in for the Tencent navigation UI SDK: margins of the guidance panels (kept, not drawn).
package com.tencent.navix.ui.api.config

class ViewMarginConfig private constructor(val extraMarginTop: Int) {
    class Builder {
        private var top = 0

        fun setExtraMarginTop(top: Int) = apply { this.top = top }

        fun build() = ViewMarginConfig(top)
    }
}
