/*
 * An interface that declares no members.
 */
package d0

interface w_2
