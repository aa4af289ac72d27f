/*
 * A surface producer callback holding a kind and a target, with no overrides.
 */
package bridges

import io.flutter.view.TextureRegistry

class CallbackBridge(@JvmField val kind: Int, @JvmField val target: Any?) : TextureRegistry.SurfaceProducer.Callback
