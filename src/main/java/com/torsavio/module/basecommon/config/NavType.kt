package com.torsavio.module.basecommon.config

/** Which navigator the driver chose: the app's own, Baidu or Gaode. */
enum class NavType { INSIDE, BAIDU, GAODE }
