/*
 * Runs CGI calls over a TdiCgi handed in by setTdiCgi or setCgiCallback, matching each answer to
 * its request by the id send returns. Two maps shared with the TdiCgi callback hold handlers
 * awaiting answers and answers that arrived before their handler; both are changed only under the
 * waiting lock, so an answer meets its handler whichever comes first. sync blocks on a latch for
 * up to 15 seconds, syncPipeline pauses a pipeline step instead, and release fails every pending
 * call.
 */
package com.tencent.luggage.wxa.tdi

import com.tencent.ilink.network.IlinkNetType
import com.tencent.ilink.network.IlinkRequestInfo
import com.tencent.luggage.wxa.pipeline.Pipeline
import com.tencent.luggage.wxa.pipeline.Pipelines
import com.tencent.luggage.wxa.proto.ProtoMessage
import com.tencent.luggage.wxa.protocol.CgiResponse
import com.tencent.luggage.wxa.util.AppLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A CGI client: a command id and path, sent through the TdiCgi it was given. Answers are matched to their request by
 * the id TdiCgi.send returns; without a TdiCgi every call fails.
 */
abstract class TdiCgiService : TdiCgiApi, ITdiCgiService {
    abstract val tag: String

    /**
     * A command id of -1 and an empty path are what the two-argument sync sends unless a subclass
     * overrides them.
     */
    open fun getCmdId(): Int = -1

    open fun getPath(): String = ""

    @Volatile
    private var tdiCgi: TdiCgi? = null
    private val waiting = ConcurrentHashMap<Int, (Int, ByteArray?) -> Unit>()
    /**
     * Answers whose handler was not yet registered, keyed by request id; send takes them out right
     * after TdiCgi.send returns.
     */
    private val early = ConcurrentHashMap<Int, Pair<Int, ByteArray?>>()

    open fun setTdiCgi(tdiCgi: TdiCgi) {
        this.tdiCgi = tdiCgi
        tdiCgi.setCallback(object : TdiCgiCallback {
            override fun onResponse(reqId: Int, errCode: Int, resp: ByteArray?) {
                // The lookup and the early store share the lock with the registration in send, so
                // an answer cannot slip between send returning the id and the handler being
                // stored.
                val handler = synchronized(waiting) {
                    waiting.remove(reqId) ?: run {
                        // the answer came before its request id was registered
                        early[reqId] = errCode to resp
                        null
                    }
                }
                // The handler runs outside the lock, on whatever thread delivered the answer.
                handler?.invoke(errCode, resp)
            }
        })
    }

    override fun setCgiCallback(tdiCgi: TdiCgi) {
        setTdiCgi(tdiCgi)
    }

    open fun release() {
        tdiCgi?.clearCallback()
        tdiCgi = null
        // Handlers are collected and both maps cleared under the lock, then each pending call is
        // failed with -1 and no body outside it.
        val pending = synchronized(waiting) {
            val handlers = waiting.values.toList()
            waiting.clear()
            early.clear()
            handlers
        }
        pending.forEach { it(-1, null) }
    }

    private fun send(
        cmdId: Int,
        url: String,
        networkType: IlinkNetType,
        req: ProtoMessage?,
        onAnswer: (Int, ByteArray?) -> Unit
    ) {
        val cgi = tdiCgi
        if (cgi == null) {
            AppLog.error(tag, "send cmdId:$cmdId without TdiCgi")
            // Without a TdiCgi the answer is given at once on the caller's thread, so sync returns
            // null without waiting.
            onAnswer(-1, null)
            return
        }
        val info = IlinkRequestInfo.newBuilder()
            .setCmdId(cmdId)
            .setUrl(url)
            .setNetType(networkType)
            .setBody(req?.toByteArray())
            .build()
        val reqId = cgi.send(info)
        // If the answer already arrived it is taken from early and delivered here; otherwise the
        // handler waits in waiting for the callback.
        val arrived = synchronized(waiting) {
            early.remove(reqId) ?: run {
                waiting[reqId] = onAnswer
                null
            }
        }
        arrived?.let { (errCode, resp) ->
            onAnswer(errCode, resp)
        }
    }

    private fun <RESP : CgiResponse> parse(respClazz: Class<RESP>, resp: ByteArray?): RESP? {
        // A missing body gives null; the class needs a no-argument constructor, and any failure to
        // build or parse is logged and gives null.
        if (resp == null) return null
        return runCatching {
            respClazz.getDeclaredConstructor().newInstance().also { it.parseFrom(resp) }
        }.onFailure { AppLog.error(tag, "parse ${respClazz.simpleName} failed: $it") }.getOrNull()
    }

    override fun <RESP : CgiResponse> sync(
        cmdId: Int,
        url: String,
        networkType: IlinkNetType,
        req: ProtoMessage?,
        respClazz: Class<RESP>
    ): RESP? {
        val latch = CountDownLatch(1)
        // Set by the answer handler, which may run on another thread; the latch makes the caller
        // wait for it.
        var result: RESP? = null
        send(cmdId, url, networkType, req) { errCode, resp ->
            if (errCode == 0) {
                result = parse(respClazz, resp)
            } else {
                AppLog.error(tag, "sync cmdId:$cmdId errCode:$errCode")
            }
            latch.countDown()
        }
        // After the timeout the call returns null; the handler stays registered, so a late answer
        // is still parsed but no longer returned.
        if (!latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            AppLog.error(tag, "sync cmdId:$cmdId timeout")
        }
        return result
    }

    override fun <RESP : CgiResponse> syncPipeline(
        cmdId: Int,
        url: String,
        networkType: IlinkNetType,
        req: ProtoMessage?,
        respClazz: Class<RESP>
    ): Pipeline<RESP?> {
        return Pipelines.pipeline().next<RESP?> {
            val task = Pipelines.pause()
            send(cmdId, url, networkType, req) { errCode, resp ->
                val parsed = if (errCode == 0) parse(respClazz, resp) else null
                // A non-zero errCode, a missing body or a failed parse all fail the step; only a
                // parsed answer resumes it.
                if (parsed != null) task.resume(parsed) else task.fail("cmdId:$cmdId errCode:$errCode")
            }
            // The step's own return value is null; the answer reaches the pipeline through
            // task.resume or task.fail.
            null
        }
    }

    /**
     * This client's own command and path over the short link.
     */
    fun <RESP : CgiResponse> sync(req: ProtoMessage?, respClazz: Class<RESP>): RESP? =
        sync(getCmdId(), getPath(), IlinkNetType.kIlinkShortlink, req, respClazz)

    companion object {
        private const val TIMEOUT_SECONDS = 15L
    }
}
