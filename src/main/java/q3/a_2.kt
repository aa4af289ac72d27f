/*
 * An interface that declares no members.
 */
package q3

interface a_2
