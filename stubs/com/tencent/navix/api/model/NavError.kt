// Stand-in for the Tencent navigation SDK: why a request failed.
package com.tencent.navix.api.model

class NavError(val code: Int, val message: String?)
