/*
 * Defines state values ordered by version, where both the empty state and the sentinel start state
 * sit at version 0. Alongside them is a FlowSource interface that exposes a channel provider and
 * takes a suspending transform for submission.
 */
package state

import flow.ChannelProvider

/** One state; a higher [version] is a later update. */
abstract class NodeValue(@JvmField val version: Int)

/** No state yet. */
object EmptyNode : NodeValue(0)

/** The start state, before any value. */
class SentinelNode private constructor() : NodeValue(0) {
    companion object {
        @JvmField
        val INSTANCE = SentinelNode()
    }
}

/** A state that a later version replaces. */
class VersionedNode(version: Int) : NodeValue(version)

/** A final state. */
class ValueNode(version: Int) : NodeValue(version)

interface FlowSource {
    fun dataFlow(): ChannelProvider

    suspend fun submit(transform: suspend (Any?) -> Any?): Any?
}
