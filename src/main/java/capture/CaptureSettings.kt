/*
 * A settings class with no fields or methods.
 */
package capture

class CaptureSettings
