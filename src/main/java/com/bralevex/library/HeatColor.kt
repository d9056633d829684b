package com.bralevex.library

/** Fill colours of the heat areas: half transparent, stronger with the heat level. */
object HeatColor {
    fun levelDefault(): Int = 0x4D07AFFF

    fun level2(): Int = 0x66FFC53D

    fun level3(): Int = 0x80FF7A45.toInt()

    fun level4(): Int = 0x99F5222D.toInt()
}
