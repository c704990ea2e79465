/*
 * Holds an error code, an optional error message and an optional response message, and parcels
 * them so a result can be passed between processes.
 */
package com.tencent.luggage.wxa.tdi2

import android.os.Parcel
import android.os.Parcelable
import com.tencent.luggage.wxa.message.Message

/**
 * The fields are var, and errCode defaults to -1, so an instance can be built empty and filled in
 * later.
 */
data class TdiResponse(
    var errCode: Int = -1,
    var errMsg: String? = null,
    var resp: Message? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(errCode)
        out.writeString(errMsg)
        MessageParceler.write(resp, out, flags)
    }

    companion object CREATOR : Parcelable.Creator<TdiResponse> {
        /**
         * Reads errCode, errMsg and then the message, the order writeToParcel uses; errMsg may be
         * null here, unlike the non-null strings in TdiRequest.
         */
        override fun createFromParcel(parcel: Parcel): TdiResponse {
            return TdiResponse(parcel.readInt(), parcel.readString(),  MessageParceler.create(parcel))
        }

        override fun newArray(size: Int): Array<TdiResponse?> {
            return arrayOfNulls(size)
        }
    }
}
