package com.tencent.luggage.wxa.tdi

/**
 * The CGI service of the main process; after a login it is given the TdiCgi that sends through the new session.
 */
interface ITdiCgiService {
    fun setCgiCallback(tdiCgi: TdiCgi)
}
