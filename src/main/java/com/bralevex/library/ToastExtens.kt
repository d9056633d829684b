package com.bralevex.library

import android.content.Context
import com.dorrenor.widget.toast.ToastHelper

fun Context.toast(msg: String) = ToastHelper.show(msg)
