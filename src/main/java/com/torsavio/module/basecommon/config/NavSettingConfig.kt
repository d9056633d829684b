package com.torsavio.module.basecommon.config

/** The driver's navigation settings, kept with SPUtil under "nav_setting_config". */
class NavSettingConfig(var navType: NavType? = null, var isAutoOpenNavigation: Boolean = false)
