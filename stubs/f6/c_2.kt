// Stand-in for Flutter's key event channel: its message channel a sends each key event map to
// "flutter/keyevent" as JSON and hands the JSON reply to the reply handler.
package f6

import channels.ReplyHandler
import org.json.JSONObject

class c_2(messenger: g6.f_2) {
    @JvmField
    val a = MessageChannel(messenger, "flutter/keyevent")
}

class MessageChannel(@JvmField val messenger: g6.f_2, @JvmField val name: String) {
    fun k(message: Any?, reply: ReplyHandler) =
        messenger.send(name, JSONObject(message as Map<*, *>)) { reply.handleKeyEvent(it) }
}
