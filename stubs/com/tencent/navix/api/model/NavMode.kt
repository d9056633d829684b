// Stand-in for the Tencent navigation SDK: how the navigation camera follows the car.
package com.tencent.navix.api.model

enum class NavMode { MODE_OVERVIEW, MODE_2D_TOWARDS_NORTH }
