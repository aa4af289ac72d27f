/*
 * Declares two empty singleton objects that have no members.
 */
package s6

object t_2

object s_2
