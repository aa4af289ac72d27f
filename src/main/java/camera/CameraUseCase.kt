/*
 * Builds a use case's session config, which keeps a reference back to the use case;
 * CameraOperationException carries only a message.
 */
package camera

import camerainternal.CaptureSession
import camerainternal.UseCaseSessionConfig

/** A use case builds its session config for a capture session from its stored config and size. */
open class CameraUseCase {
    fun createSessionConfig(session: CaptureSession, config: Any?, size: Any?) =
        UseCaseSessionConfig(this, session, config, size)
}

class CameraOperationException(message: String) : Exception(message)
