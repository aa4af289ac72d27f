package units

/** The single value that a finished action without a result completes with. */
object UnitValue
