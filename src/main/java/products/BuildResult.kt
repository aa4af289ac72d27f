package products

/** What a builder built: the fields it held at that time. */
class BuildResult(@JvmField val fields: List<Any?>)
