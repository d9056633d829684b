package com.bralevex.library.activity.tianpeng.ui.http

/** The driver's points account; pointsStoreUrl is the points store's page. */
class IntegralDriverInfo(val pointsStoreUrl: String?)
