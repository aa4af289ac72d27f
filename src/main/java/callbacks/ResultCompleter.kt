/*
 * A single method whose returned name is typed as non-null Any.
 */
package callbacks

/** Starts work that ends by completing [completer]; returns a name for the work. */
interface ResultCompleter {
    fun attachCompleter(completer: Completer): Any
}
