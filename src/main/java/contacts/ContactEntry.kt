/*
 * A contact's display name, empty by default, with its email and phone lists.
 */
package contacts

class ContactEntry {
    var displayName = ""
    val emails = ArrayList<String>()
    val phones = ArrayList<String>()
}
