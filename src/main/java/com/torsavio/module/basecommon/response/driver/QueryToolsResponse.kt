package com.torsavio.module.basecommon.response.driver

/** A tool on the home screen: its name, and the code and id that say where it leads. */
class QueryToolsResponse(val name: String?, val appCode: String?, val skipId: String?)
