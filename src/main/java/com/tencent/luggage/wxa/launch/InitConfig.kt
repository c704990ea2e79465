package com.tencent.luggage.wxa.launch

import com.tencent.luggage.wxa.appconfig.AppConfigBase

/**
 * The config a game runtime is started (or restarted) with.
 */
open class InitConfig(@JvmField val appId: String? = null) : AppConfigBase()
