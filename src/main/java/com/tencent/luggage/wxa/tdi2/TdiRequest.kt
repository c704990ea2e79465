/*
 * Carries a network command, meaning its command id, URL, Ilink network type, request message and
 * response class name, as a Parcelable so it can be passed between processes.
 */
package com.tencent.luggage.wxa.tdi2

import android.os.Parcel
import android.os.Parcelable
import com.tencent.ilink.network.IlinkNetType
import com.tencent.luggage.wxa.message.Message

data class TdiRequest(
    val cmdId: Int = -1,
    val url: String = "",
    val networkType: IlinkNetType = IlinkNetType.kIlinkShortlink,
    val req: Message? = null,
    val respClassName: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes in the exact order createFromParcel reads; the enum goes as its name, and the message
     * goes through MessageParceler, which must read back exactly what it wrote.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(cmdId)
        out.writeString(url)
        out.writeString(networkType.name)
        MessageParceler.write(req, out, flags)
        out.writeString(respClassName)
    }

    companion object CREATOR : Parcelable.Creator<TdiRequest> {

        /**
         * The !! on url and respClassName holds for parcels written by writeToParcel, since both
         * fields are non-null; valueOf throws if the stored name is not an IlinkNetType constant.
         */
        override fun createFromParcel(parcel: Parcel): TdiRequest {
            return TdiRequest(
                parcel.readInt(),
                parcel.readString()!!,
                IlinkNetType.valueOf(parcel.readString()!!),
                MessageParceler.create(parcel),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TdiRequest?> {
            return arrayOfNulls(size)
        }
    }

}
