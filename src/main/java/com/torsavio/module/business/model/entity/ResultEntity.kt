package com.torsavio.module.business.model.entity

/** How a start of work failed: the backend's code and message. */
class ResultEntity(val code: Int?, val msg: String?)
