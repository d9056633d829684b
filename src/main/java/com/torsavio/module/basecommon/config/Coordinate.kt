/*
 * NavigationConfig's mode defaults to GCJ02, this enum's only value.
 */
package com.torsavio.module.basecommon.config

enum class Coordinate { GCJ02 }
