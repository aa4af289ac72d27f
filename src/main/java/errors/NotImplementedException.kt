/*
 * An unchecked exception with a fixed message and no cause.
 */
package errors

class NotImplementedException : RuntimeException("An operation is not implemented.")
