/*
 * A numbered field whose value is an EntryValue, an empty interface.
 */
package encoding

import helpers.NumberedField

interface EntryValue

class NumberedEntry(number: Int, value: EntryValue) : NumberedField(number, value)
