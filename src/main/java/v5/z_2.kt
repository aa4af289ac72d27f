/*
 * Declares an empty interface that has no members.
 */
package v5

interface z_2
