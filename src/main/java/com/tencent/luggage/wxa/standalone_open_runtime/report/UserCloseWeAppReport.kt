/*
 * Holds one record of an instance id, an app id and a hasShowWording flag, logged under report id
 * 10099 as three comma-separated columns. Only the flag has a setter, and equals and hashCode use
 * the same three values.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.report

import com.tencent.luggage.wxa.report.BaseReportEvent
import org.apache.commons.lang.StringUtils

class UserCloseWeAppReport(
    private var instanceId: String,
    private var wxaAppId: String,
    private var hasShowWording: Boolean = false
) : BaseReportEvent() {

    fun setHasShowWording(hasShowWording: Boolean) {
        this.hasShowWording = hasShowWording
    }

    /**
     * The Boolean is joined through its text form, so a record built with ids a and b logs
     * a,b,false until setHasShowWording(true) is called.
     */
    override fun toLogString(): String {
        return StringUtils.join(
            arrayOf(
                instanceId,
                wxaAppId,
                hasShowWording,
            ),
            ","
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserCloseWeAppReport) return false

        if (instanceId != other.instanceId) return false
        if (wxaAppId != other.wxaAppId) return false
        if (hasShowWording != other.hasShowWording) return false

        return true
    }

    override fun getReportId(): Int {
        return 10099
    }

    override fun hashCode(): Int {
        var result = instanceId.hashCode()
        result = 31 * result + wxaAppId.hashCode()
        // The Boolean is folded as 1 or 0, matching the equality check on the flag.
        result = 31 * result + (if (hasShowWording) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "KVReport_UserCloseWeAppWhenLoading(" +
                "instanceId=$instanceId, " +
                "wxaAppId=$wxaAppId, " +
                "hasShowWording=$hasShowWording)"
    }

}
