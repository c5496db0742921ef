/*
 * Supplies the backpack data for a UUID, or null when there is none.
 */
package dev.bridenex

import java.util.UUID

interface BackpackDataProvider {
    fun get(uuid: UUID): BackpackData?
}
