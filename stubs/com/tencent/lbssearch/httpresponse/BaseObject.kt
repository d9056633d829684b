// Stand-in for the Tencent location search SDK: the base of every search result.
package com.tencent.lbssearch.httpresponse

open class BaseObject
