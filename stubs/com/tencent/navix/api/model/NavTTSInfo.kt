// Stand-in for the Tencent navigation SDK: a line of navigation speech; the app speaks it.
package com.tencent.navix.api.model

class NavTTSInfo(val content: String)
