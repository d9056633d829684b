// Stand-in for the Tencent navigation SDK: the routes a plan found.
package com.tencent.navix.api.model

class NavRoutePlan<T>(val routes: List<T>?)
