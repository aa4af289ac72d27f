/*
 * A set of completion handles; duplicates collapse by the handles' equality.
 */
package completion

interface CompletionHandle

class CompletionTracker {
    @JvmField
    val handles = HashSet<CompletionHandle>()
}
