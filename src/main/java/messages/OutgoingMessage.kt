package messages

/** A message sent to a remote service. */
class OutgoingMessage(@JvmField val content: String)
