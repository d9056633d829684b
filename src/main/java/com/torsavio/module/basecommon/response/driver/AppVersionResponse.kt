package com.torsavio.module.basecommon.response.driver

/** The newest release of the app and where to get it. */
class AppVersionResponse(val versionCode: Int, val downloadUrl: String?)
