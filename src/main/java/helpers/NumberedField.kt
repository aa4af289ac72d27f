/*
 * Pairs a field number with any value; FieldValue declares no members.
 */
package helpers

interface FieldValue

/** A value under its field number, as a message builder takes it. */
open class NumberedField(@JvmField val number: Int, @JvmField val value: Any?)
