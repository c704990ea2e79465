package com.tencent.luggage.wxa.report

/**
 * Holds the host's extra report info, sent as the host app id field of menu reports. Nothing is held until the host
 * sets it.
 */
class ExtraInfoHolder private constructor(private val value: String) {

    fun value(): String = value

    companion object {
        @Volatile
        private var current: ExtraInfoHolder? = null

        @JvmStatic
        fun get(): ExtraInfoHolder? = current

        @JvmStatic
        fun set(value: String?) {
            current = value?.let { ExtraInfoHolder(it) }
        }
    }
}
