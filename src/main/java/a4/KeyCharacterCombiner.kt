/*
 * Combines a dead-key accent with the next key; the pending accent carries between calls, so each
 * result depends on the key presses before it.
 */
package a4

import android.view.KeyCharacterMap

/** Joins a dead key's accent with the character typed after it. */
class KeyCharacterCombiner {
    private var combining = 0

    fun applyCombiningCharacterToBaseCharacter(codePoint: Int): Char {
        var character = codePoint.toChar()
        if (codePoint and KeyCharacterMap.COMBINING_ACCENT != 0) {
            val plain = codePoint and KeyCharacterMap.COMBINING_ACCENT_MASK
            combining = if (combining != 0) KeyCharacterMap.getDeadChar(combining, plain) else plain
        } else if (combining != 0) {
            val combined = KeyCharacterMap.getDeadChar(combining, codePoint)
            // getDeadChar gives 0 for pairs with no combined form; the base character then passes
            // through unchanged and the accent is dropped.
            if (combined > 0) character = combined.toChar()
            combining = 0
        }
        return character
    }
}
