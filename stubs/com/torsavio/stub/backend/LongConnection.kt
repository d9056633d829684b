// Stand-in for the app's backend: the TCP long connection, one JSON object per line.
package com.torsavio.stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap

internal object LongConnection {

    private class Link(val socket: Socket) {
        private val out = socket.getOutputStream().bufferedWriter(Charsets.UTF_8)

        @Synchronized
        fun send(message: JsonObject) {
            out.write(message.toString())
            out.write("\n")
            out.flush()
        }
    }

    private var server: ServerSocket? = null
    private val links = ConcurrentHashMap<String, MutableSet<Link>>()

    val connected: Set<String> get() = links.filterValues { it.isNotEmpty() }.keys

    fun start(host: String, port: Int) {
        val socket = ServerSocket(port, 50, InetAddress.getByName(host))
        server = socket
        daemon {
            try {
                while (true) socket.accept().let { daemon { serve(Link(it)) } }
            } catch (_: IOException) {
            }
        }
    }

    fun stop() {
        server?.close()
        server = null
        links.values.flatten().forEach { it.socket.close() }
        links.clear()
    }

    fun send(uid: String, message: JsonObject): Boolean {
        val open = links[uid].orEmpty().toList()
        open.forEach { link ->
            try {
                link.send(message)
            } catch (_: IOException) {
            }
        }
        return open.isNotEmpty()
    }

    /** The first message must be `{"type":"auth","token":...}`; anything else answers 401 and closes. */
    private fun serve(link: Link) {
        var uid: String? = null
        try {
            val reader = link.socket.getInputStream().bufferedReader(Charsets.UTF_8)
            while (true) {
                val line = reader.readLine() ?: break
                if (line.isBlank()) continue
                val message = JsonParser.parseString(line).asJsonObject
                val type = message.get("type")?.asString
                synchronized(BackendServer) {
                    if (uid == null) {
                        val driver = if (type == "auth") BackendServer.driverByToken(message.get("token")?.asString) else null
                        link.send(JsonObject().apply {
                            addProperty("type", "auth")
                            addProperty("code", if (driver == null) 401 else 200)
                        })
                        if (driver == null) return
                        uid = driver.get("uid").asString
                        links.getOrPut(uid!!) { ConcurrentHashMap.newKeySet() }.add(link)
                    } else when (type) {
                        "heartbeat" -> link.send(message)
                        "location" -> BackendServer.driver(uid)?.let { driver ->
                            val fix = message.get("data")
                            driver.add("location", fix)
                            (driver.getAsJsonArray("locations") ?: JsonArray().also { driver.add("locations", it) }).add(fix)
                        }
                        else -> {}
                    }
                }
            }
        } catch (_: Exception) {
        } finally {
            uid?.let { links[it]?.remove(link) }
            link.socket.close()
        }
    }

    private fun daemon(block: () -> Unit) = Thread(block).apply { isDaemon = true; start() }
}
