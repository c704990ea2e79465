package com.tencent.luggage.wxa.tdi2

import android.os.Parcel
import com.tencent.luggage.wxa.message.Message

/**
 * Writes a message into a parcel as its class name and bytes (a null message as a null name), and reads it back.
 */
object MessageParceler {
    fun write(message: Message?, out: Parcel, flags: Int) {
        if (message == null) {
            out.writeString(null)
            return
        }
        out.writeString(message.javaClass.name)
        out.writeByteArray(message.toByteArray())
    }

    fun create(parcel: Parcel): Message? {
        val className = parcel.readString() ?: return null
        val bytes = parcel.createByteArray() ?: ByteArray(0)
        val message = Class.forName(className).getDeclaredConstructor().newInstance() as Message
        message.parseFrom(bytes)
        return message
    }
}
