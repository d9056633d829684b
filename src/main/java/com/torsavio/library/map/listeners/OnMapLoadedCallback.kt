/*
 * Listener passed to registerMapLoadedCallback; its one method takes no arguments.
 */
package com.torsavio.library.map.listeners

interface OnMapLoadedCallback {
    fun onMapLoaded()
}
