package com.bralevex.library.tts.config

/** Who a spoken line belongs to; a barrier drops the lines of one scene. */
enum class Scene {
    Application, Navigation
}
