/*
 * An interface that declares no members.
 */
package handlers

interface ClassHandler
