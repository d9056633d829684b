package com.torsavio.module.basecommon.entity

/** The passenger's number for an order changed. */
class UpdatePassengerPhoneEntity(val orderNo: String?, val passengerVirtualMobile: String?)
