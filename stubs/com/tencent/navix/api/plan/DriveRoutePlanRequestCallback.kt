// Stand-in for the Tencent navigation SDK: the answer to a route request.
package com.tencent.navix.api.plan

import com.tencent.navix.api.model.NavDriveRoute
import com.tencent.navix.api.model.NavError
import com.tencent.navix.api.model.NavRoutePlan

interface DriveRoutePlanRequestCallback {
    fun onResultCallback(plan: NavRoutePlan<NavDriveRoute>?, error: NavError?)
}
