// Stand-in for Flutter's key event channel: its message channel sends each key event map to
// "flutter/keyevent" as JSON and hands the JSON reply to the reply handler.
package f6

import channels.ReplyHandler
import org.json.JSONObject

class KeyEventChannel(messenger: g6.BinaryMessenger) {
    @JvmField
    val channel = MessageChannel(messenger, "flutter/keyevent")
}

class MessageChannel(@JvmField val messenger: g6.BinaryMessenger, @JvmField val name: String) {
    fun send(message: Any?, reply: ReplyHandler) =
        messenger.send(name, JSONObject(message as Map<*, *>)) { reply.handleKeyEvent(it) }
}
