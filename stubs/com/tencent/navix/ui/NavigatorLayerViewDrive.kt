// Stand-in for the Tencent navigation UI SDK: the guidance panel layer; it draws nothing and keeps its settings.
package com.tencent.navix.ui

import android.content.Context
import android.widget.FrameLayout
import com.tencent.navix.ui.api.config.EnlargedMapUIConfig
import com.tencent.navix.ui.api.config.ViewMarginConfig

class NavigatorLayerViewDrive(context: Context) : FrameLayout(context) {
    var enlargedMap: EnlargedMapUIConfig? = null
        private set
    var viewMargin: ViewMarginConfig? = null
        private set

    fun setEnlargedMapUIConfig(config: EnlargedMapUIConfig) {
        enlargedMap = config
    }

    fun setViewMarginConfig(config: ViewMarginConfig) {
        viewMargin = config
    }
}
