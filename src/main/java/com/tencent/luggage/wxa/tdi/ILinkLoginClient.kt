/*
 * Binds the TdiCgiService base to command id 28607 and the universal login transfer path.
 */
package com.tencent.luggage.wxa.tdi

class ILinkLoginClient : TdiCgiService() {
    override val tag: String = "TdiCgiServiceILinkLogin"
    override fun getCmdId(): Int {
        return 28607
    }

    override fun getPath(): String {
        return "/ilink/ilinkapp/weapp/univ_login_transfer"
    }
}
