/*
 * An interface that declares no members.
 */
package h4

interface b_2
