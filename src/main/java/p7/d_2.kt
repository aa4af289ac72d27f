package p7

/** The session state callbacks that hear of one session. */
class d_2(@JvmField val a: List<Any?>)
