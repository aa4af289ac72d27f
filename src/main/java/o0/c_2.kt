package o0

/** Hears a future's outcome: c its result, w its failure. */
interface c_2 {
    fun c(result: Any?)

    fun w(throwable: Throwable)
}
