/*
 * Declares an empty TaskScheduler interface that has no members.
 */
package scheduling

interface TaskScheduler
