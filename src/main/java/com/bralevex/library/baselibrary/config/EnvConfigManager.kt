package com.bralevex.library.baselibrary.config

import java.util.Properties

/**
 * The backend's addresses, read from the class-path resource env.properties.
 */
object EnvConfigManager {
    private val props = Properties()

    fun load() {
        if (props.isEmpty) {
            EnvConfigManager::class.java.classLoader!!.getResourceAsStream("env.properties")!!.use { props.load(it) }
        }
    }

    private fun value(key: String): String {
        load()
        return props.getProperty(key, "")
    }

    val baseUrl: String? get() = value("base_url")
    val webUrl: String get() = value("web_url")
    val fileUrl: String get() = value("file_url")
    val tcpHost: String get() = value("tcp_host")
    val tcpPort: Int get() = value("tcp_port").toInt()

    fun getOssBucketName(): String = value("oss_bucket")
}
