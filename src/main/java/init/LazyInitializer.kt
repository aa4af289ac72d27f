/*
 * Reads size items from the source, hands them to the sink and returns the sink's result; kind is
 * not read.
 */
package init

import state.StateSink
import state.StateSource

/** Kind 5 reads size items from the source and gives what the sink makes of them. */
class LazyInitializer(
    @JvmField val size: Int,
    @JvmField val kind: Int,
    @JvmField val source: StateSource,
    @JvmField val sink: StateSink
) : () -> Any? {
    override fun invoke() = sink.write(source.read(size))
}
