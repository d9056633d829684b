// Stand-in for the app's backend: one HTTP call as a route sees it.
package com.torsavio.stub.backend

import com.google.gson.JsonObject
import com.sun.net.httpserver.Headers

/** [driver] is the driver that the `token` header names, or null. */
class BackendCall(val path: String, val body: JsonObject, val headers: Headers, val driver: JsonObject?) {

    /** A business failure: the answer carries this code and message and no data. */
    class Failure(val code: Int, val msg: String)

    fun fail(code: Int, msg: String) = Failure(code, msg)

    /** A string field of the body, or null. */
    fun string(name: String): String? = body.get(name)?.takeIf { it.isJsonPrimitive }?.asString
}
