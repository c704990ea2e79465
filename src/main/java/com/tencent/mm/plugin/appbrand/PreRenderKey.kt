/*
 * Parcelable key made of an app id and a process index, sent between processes to name a
 * pre-rendered runtime that should be dropped.
 */
package com.tencent.mm.plugin.appbrand

import android.os.Parcel
import android.os.Parcelable

internal data class PreRenderKey(
    val appId: String,
    val processIndex: Int,
) : Parcelable {
    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        // The write order must match the reads in createFromParcel: first the string, then the
        // int.
        parcel.writeString(appId)
        parcel.writeInt(processIndex)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "RemoveDataClass(appID=$appId, processIndex=$processIndex)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PreRenderKey> {
            // The non-null assertion throws if the parcel holds a null string for appId.
            override fun createFromParcel(parcel: Parcel): PreRenderKey =
                PreRenderKey(parcel.readString()!!, parcel.readInt())

            override fun newArray(size: Int): Array<PreRenderKey?> {
                return arrayOfNulls(size)
            }
        }
    }
}
