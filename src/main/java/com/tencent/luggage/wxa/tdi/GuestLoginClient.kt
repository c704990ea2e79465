/*
 * Binds the TdiCgiService base to command id 5034 and the guest login transfer path.
 */
package com.tencent.luggage.wxa.tdi

class GuestLoginClient : TdiCgiService() {
    override val tag: String = "TdiCgiServiceGuestLogin"
    override fun getCmdId(): Int {
        return 5034
    }

    override fun getPath(): String {
        return "/ilink/ilinkapp/mp_guest/guestlogintransfer"
    }
}
