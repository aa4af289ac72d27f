/*
 * Declares one callback that takes the client and the task source as untyped values.
 */
package tasks

/** Makes a remote call for [client] and completes [source], its task. */
interface CompletionHandler {
    fun accept(client: Any?, source: Any?)
}
