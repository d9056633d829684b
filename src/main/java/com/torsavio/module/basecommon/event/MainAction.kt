package com.torsavio.module.basecommon.event

/** Asks the home screen to start or stop work. */
data class MainAction(val action: Action) {
    enum class Action { ACTION_START_DIRECTLY, ACTION_START, ACTION_STOP }
}
