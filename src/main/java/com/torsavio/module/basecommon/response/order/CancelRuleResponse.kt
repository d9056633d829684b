package com.torsavio.module.basecommon.response.order

/**
 * The cancel rule of an order: whether it may be cancelled, and the no-fault cancel after waiting.
 */
class CancelRuleResponse {
    var enable: Int? = null
    var ruleId: Any? = null
    var orderCancel: OrderCancel? = null
    var unaccountable: Int? = null
    var unaccountableRule: UnaccountableRule? = null

    class OrderCancel(var enable: Boolean?, var msg: String?)

    /** Minutes waited and metres from the pickup. */
    class UnaccountableRule(var maxWaitingTime: Int?, var maxWaitingDistance: Int?)
}
