package com.torsavio.module.basecommon.entity

/**
 * The driver's mixed-scheduling state; alertState 1 asks the driver to confirm before starting work.
 */
class SchedulingEntity {
    var alertState: Int? = null
}
