/*
 * Holds one journal entry as a Long time and three strings.
 */
package dev.zenvivik.config

class JournalEntry {
    var time: Long = 0L
    var who: String = ""
    var text: String = ""
    var snapshot: String = ""
}
