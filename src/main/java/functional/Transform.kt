/*
 * A UnaryCallback under a second name; it adds no members.
 */
package functional

fun interface Transform : UnaryCallback
