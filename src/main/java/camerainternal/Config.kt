/*
 * Config types: empty scope, key and entry markers, a shared default entry, an ordered entry list,
 * and a holder that ties a use case to its session, config and size.
 */
package camerainternal

import camera.CameraUseCase

interface ConfigScope

interface ConfigKey

interface ConfigEntry

class DefaultConfigEntry : ConfigEntry {
    companion object {
        @JvmField
        val DEFAULT = DefaultConfigEntry()
    }
}

/** Entries of a camera config, in the order they were added. */
class ConfigList : ArrayList<Any?>()

open class CaptureSession

class UseCaseSessionConfig(
    @JvmField val useCase: CameraUseCase,
    @JvmField val session: CaptureSession,
    @JvmField val config: Any?,
    @JvmField val size: Any?
)
