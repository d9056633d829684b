package com.torsavio.module.basecommon.entity

/**
 * One child order type of the driver's dispatch mode. [filterEnable] tells whether the type it
 * depends on ([filterOrderTypeShow]) is on.
 */
data class ChildrenOrder(
    val orderType: String?,
    val orderTypeShow: String?,
    val subContent: String?,
    val displayable: Boolean?,
    val showChildren: Boolean?,
    val configModified: Boolean?,
    var enable: Boolean?,
    val filterEnable: Boolean?,
    val filterOrderTypeShow: String?,
    val modifiable: Boolean?,
    val nonModifiableReason: String?,
    val trip: Boolean?
) {
    fun showTrip(): Boolean = trip == true
}
