package p7

/** The session state callbacks that hear of one session. */
class SessionStateCallbacks(@JvmField val callbacks: List<Any?>)
