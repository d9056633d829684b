// Stand-in for the Tencent map SDK: an overlay that can be taken off the map.
package com.tencent.gaya.foundation.api.interfaces

interface Removable {
    fun remove()
}
