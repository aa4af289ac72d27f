/*
 * Maps a value to a future; NULL_RESULT is one shared future, already done with null.
 */
package futuretools

import listenable.ObservableFuture

fun interface AsyncMapper {
    fun apply(obj: Any?): ObservableFuture
}

object CompletedFuture {
    @JvmField
    val NULL_RESULT = ObservableFuture().apply { complete(null) }
}
