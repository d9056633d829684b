// Stand-in for the app's backend: HTTP JSON API, object storage and the TCP long connection.
package com.torsavio.stub.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.util.Base64
import java.util.Properties

/**
 * Listens where `env.properties` points the app. State is seeded from `backend-data.json` and
 * every answer is computed from it and the request.
 */
object BackendServer {

    /**
     * Paths are matched without their leading slash, and paths under file_url's path go to the
     * storage handler. For every other path, the token lookup and the handler run under this
     * object's lock. A route that is not open needs a known token, and the handler's result or
     * Failure is wrapped in code, msg and data.
     */
    private val gson = Gson()
    private val env = Properties().apply {
        BackendServer::class.java.classLoader.getResourceAsStream("env.properties")!!.use { load(it) }
    }
    private val routes = HashMap<String, Pair<Boolean, (BackendCall) -> Any?>>()
    private var http: HttpServer? = null

    /** What reached the backend; tests read it and may set it up. */
    var state: JsonObject = seed()
        private set

    /** Uids of the drivers with an open, signed-in TCP connection. */
    val connected: Set<String> get() = LongConnection.connected

    @Synchronized
    fun start() {
        // A second start() does nothing while the server runs.
        if (http != null) return
        AuthRoutes.register()
        DriverRoutes.register()
        FaceRoutes.register()
        LogRoutes.register()
        OrderRoutes.register()
        HomeRoutes.register()
        PersonRoutes.register()
        WorkRoutes.register()
        val base = URI(env.getProperty("base_url"))
        http = HttpServer.create(InetSocketAddress(base.host, base.port), 0).apply {
            createContext("/") { exchange ->
                try {
                    serve(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
        LongConnection.start(env.getProperty("tcp_host"), env.getProperty("tcp_port").toInt())
    }

    @Synchronized
    fun stop() {
        http?.stop(0)
        http = null
        LongConnection.stop()
    }

    @Synchronized
    fun reset() {
        state = seed()
    }

    /** Registers a handler; it returns the answer's data or a [BackendCall.Failure]. */
    fun route(path: String, open: Boolean = false, handler: (BackendCall) -> Any?) {
        routes[path] = open to handler
    }

    /** Sends `{"type":"push","event":...,"data":...}` to the driver's open connections; false if none. */
    fun push(uid: String, event: String, data: Any?): Boolean =
        LongConnection.send(uid, JsonObject().apply {
            addProperty("type", "push")
            addProperty("event", event)
            add("data", toJson(data))
        })

    fun drivers(): JsonArray = state.getAsJsonArray("drivers")

    fun driver(uid: String?): JsonObject? =
        drivers().map { it.asJsonObject }.firstOrNull { uid != null && it.get("uid")?.asString == uid }

    fun driverByToken(token: String?): JsonObject? =
        drivers().map { it.asJsonObject }.firstOrNull { token != null && it.get("token")?.asString == token }

    /** The driver's own fields, without the session and the location track. */
    fun profile(driver: JsonObject): JsonObject =
        driver.deepCopy().apply { remove("token"); remove("location"); remove("locations") }

    fun toJson(data: Any?): JsonElement = data as? JsonElement ?: if (data == null) JsonNull.INSTANCE else gson.toJsonTree(data)

    private fun seed(): JsonObject = BackendServer::class.java.classLoader
        .getResourceAsStream("backend-data.json")!!.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        val storage = URI(env.getProperty("file_url")).path.removePrefix("/")
        if (path.startsWith(storage)) return storage(exchange, path.removePrefix(storage))
        val route = routes[path] ?: return exchange.sendResponseHeaders(404, -1)
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val answer = JsonObject()
        synchronized(this) {
            val driver = driverByToken(exchange.requestHeaders.getFirst("token"))
            // A missing or unknown token gets code 401 inside an HTTP 200 answer.
            val result = if (driver == null && !route.first) BackendCall.Failure(401, "登录已失效，请重新登录")
            else route.second(BackendCall(path, if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject,
                exchange.requestHeaders, driver))
            if (result is BackendCall.Failure) {
                answer.addProperty("code", result.code)
                answer.addProperty("msg", result.msg)
            } else {
                answer.addProperty("code", 200)
                answer.addProperty("msg", "成功")
                answer.add("data", toJson(result))
            }
        }
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** `<file_url><bucket>/<key>`; objects are kept base64-encoded under "bucket/key" in state.storage. */
    private fun storage(exchange: HttpExchange, name: String) {
        val objects = synchronized(this) { state.getAsJsonObject("storage") }
        when (exchange.requestMethod) {
            "PUT" -> {
                val bytes = exchange.requestBody.readBytes()
                synchronized(this) { objects.addProperty(name, Base64.getEncoder().encodeToString(bytes)) }
                exchange.sendResponseHeaders(200, -1)
            }
            "HEAD" -> exchange.sendResponseHeaders(if (objects.has(name)) 200 else 404, -1)
            "GET" -> {
                val stored = objects.get(name) ?: return exchange.sendResponseHeaders(404, -1)
                val bytes = Base64.getDecoder().decode(stored.asString)
                // An empty object is sent with length -1, which means no body.
                exchange.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
            else -> exchange.sendResponseHeaders(405, -1)
        }
    }
}
