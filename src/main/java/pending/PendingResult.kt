package pending

import listenable.ObservableFuture

/** A result that may still be to come. */
open class PendingResult : ObservableFuture()
