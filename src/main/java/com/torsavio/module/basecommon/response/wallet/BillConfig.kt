package com.torsavio.module.basecommon.response.wallet

/**
 * The driver's bill settings, kept as the backend sends them.
 */
class BillConfig
