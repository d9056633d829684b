// Stand-in for the Tencent navigation SDK: where a navigation icon comes from.
package com.tencent.navix.api.config

abstract class BitmapCreator {
    class ResourceBitmapCreator(val resId: Int) : BitmapCreator()

    class NullBitmapCreator : BitmapCreator()
}
