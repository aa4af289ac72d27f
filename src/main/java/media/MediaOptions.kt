/*
 * An options class with no fields.
 */
package media

class MediaOptions
