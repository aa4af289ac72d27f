/*
 * Writes only the content string; a reader reads it back with readString.
 */
package parcel

import android.os.Parcel
import messages.OutgoingMessage

object ParcelCodec {
    @JvmStatic
    fun write(parcel: Parcel, message: OutgoingMessage) = parcel.writeString(message.content)
}
