package app

/** Maps one value of a flow. */
typealias g0_2 = suspend (Any?) -> Any?

/** Handles a flow's failure. */
interface h0_2 : s1.o_2
