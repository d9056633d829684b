/*
 * Parses trimmed text as a Long, returning def for null or unparsable input.
 */
package com.bralevex.library.util.base

object ConvertHelper {
    fun str2Long(value: String?, def: Long) = value?.trim()?.toLongOrNull() ?: def
}
