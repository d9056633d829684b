package com.dorrenor.ordermodule.presenter.operate

import android.content.Context
import com.torsavio.module.basecommon.response.order.OrderDetail

/** What the operation screen shows per order status: the next step's prompt, or the price to collect. */
class OrderOpContext private constructor() {
    /** The order last handled, which the screen shows. */
    var current: OrderDetail? = null
        private set

    fun getHandler(context: Context, status: Int): StatusHandler? = when (status) {
        4, 7 -> OrderStatusOperation()
        in PROMPTS.indices -> object : StatusHandler {
            override fun handle(orderDetail: OrderDetail) =
                HandleResult(0, prompt = Prompt(PROMPTS[status], status <= 3)).also { handled(orderDetail) }
        }
        else -> null
    }

    interface StatusHandler {
        fun handle(orderDetail: OrderDetail): HandleResult
    }

    /** Type 1 is a price with its detail, else a prompt. */
    class HandleResult(val type: Int, private val pair: PriceDetail? = null, private val prompt: Prompt? = null) {
        fun pair() = pair

        fun prompt() = prompt
    }

    class PriceDetail(private val first: String, private val second: String) {
        fun first() = first

        fun second() = second
    }

    /** flag: the next step may be taken. */
    class Prompt(private val text: String, private val flag: Boolean) {
        fun text() = text

        fun flag() = flag
    }

    companion object {
        private val PROMPTS = listOf("前往上车点", "到达上车点", "接到乘客", "到达目的地", "", "等待乘客支付", "订单已完成")

        val instance by lazy { OrderOpContext() }

        internal fun handled(orderDetail: OrderDetail) {
            instance.current = orderDetail
        }
    }
}
