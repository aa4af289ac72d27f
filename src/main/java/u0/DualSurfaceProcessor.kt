package u0

import java.util.concurrent.Executor

/** The dual surface processor. */
class DualSurfaceProcessor(executor: Executor) : t0.SurfaceProcessor(executor)
