/*
 * An action that returns its adapter's target when invoked, ignoring index, and an empty
 * ListenerOwner interface.
 */
package base

import webauth.MultiRoleAdapter

/** The action numbered [index] on [target], run when invoked: it reads the adapter's target. */
class IndexedAction(@JvmField val index: Int, @JvmField val target: MultiRoleAdapter) : () -> Any? {
    override fun invoke(): Any? = target.target
}

interface ListenerOwner
