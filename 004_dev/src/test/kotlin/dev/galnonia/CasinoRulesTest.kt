/*
 * Checks the client side of the casino against one CasinoSession that is booted and synced once
 * for the whole class, so every test shares the same cached assets, world and screen. Tests feed
 * server messages through data, drive the game with run commands such as place, use, click and
 * tick, and then read back the recorded actions, the cache directory or the client state. Because
 * the session is shared, a test that changes it must restore what later tests need, as the pruning
 * test does by syncing again at its end.
 */
package dev.galnonia

import dev.galnonia.CasinoSession.actions
import dev.galnonia.CasinoSession.asset
import dev.galnonia.CasinoSession.data
import dev.galnonia.CasinoSession.run
import dev.galnonia.CasinoSession.sha1
import dev.galnonia.block.CasinoBlocks
import dev.galnonia.block.TableBones
import dev.galnonia.block.TableFootprint
import dev.galnonia.block.TableShapes
import dev.galnonia.client.CasinoState
import dev.galnonia.client.TableClientState
import dev.galnonia.game.BetSpot
import dev.galnonia.game.Slot
import dev.galnonia.network.CasinoAssetChunkPayload
import java.io.File
import java.io.IOException
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_259
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

/** The rules the casino jobs rest on: the asset cache's hash check and pruning, the table's footprint, clicks, data parsing. */
class CasinoRulesTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            // Booting comes before syncing, and the sync fills config/galnonia-cache with the
            // model, skin and chip files that the pruning test later expects to find and then
            // removes.
            CasinoSession.boot()
            CasinoSession.sync()
        }
    }

    /**
     * Cached files are named by the sha1 of their bytes plus .asset, so this finds an asset by its
     * content, not by the name it was sent under.
     */
    private fun cached(b: ByteArray) = File("config/galnonia-cache/${sha1(b)}.asset").isFile

    @Test
    fun aChunkWithTheWrongHashIsDiscardedAndANewSetPrunesTheRest() {
        // The bogus chunk has exactly the skin's length, so only the hash check, not a size check,
        // can reject it.
        val wrong = ByteArray(CasinoSession.skin.size) { 7 }
        // Changing one byte gives otherSkin a new hash, so the new set names a file that the cache
        // does not hold yet.
        val otherSkin = CasinoSession.skin.copyOf().also { it[it.size - 1] = 0 }   // a skin the server has changed
        data("assets", """{"assets":[${asset("model", "bacarat.bbmodel", CasinoSession.model)},${asset("skin", "dealer.png", otherSkin)}]}""")
        run("tick")
        // The chunk claims to be all of otherSkin (offset 0, total wrong.size), but its bytes do
        // not hash to sha1(otherSkin), so the next tick must drop it rather than store it under
        // that name.
        ClientPlayNetworking.deliver(CasinoAssetChunkPayload(sha1(otherSkin), 0, wrong.size, wrong))
        run("tick")
        assertFalse(cached(otherSkin))
        // The rejected download may not leave any .part file behind.
        assertEquals(emptyList<String>(), File("config/galnonia-cache").list()!!.filter { it.endsWith(".part") })
        // the earlier skin and the chips are not in the new set any more: their files are gone, the model stays
        assertTrue(cached(CasinoSession.model))
        assertFalse(cached(CasinoSession.skin) || cached(CasinoSession.chip))
        // Syncing again brings back the pruned skin and chip, so tests that run afterwards find
        // the original cache.
        CasinoSession.sync()
        assertTrue(cached(CasinoSession.skin) && cached(CasinoSession.chip))
    }

    @Test
    fun theFootprintTurnsWithTheTableAndAnUnknownModelIsOneFullBlock() {
        // Cells are positions relative to the table's anchor for one facing; facing north, the
        // bacarat model covers 13 of them with the anchor first.
        val north = TableShapes.cells("bacarat.bbmodel", class_2350.field_11043)
        assertEquals(13, north.size)
        assertEquals(class_2338.field_10980, north[0])
        // The cells are compared as sets because rotating may change their order, but not which
        // cells are covered.
        assertEquals(north.map { TableFootprint.rotate(it, class_2350.field_11034) }.toSet(),
            TableShapes.cells("bacarat.bbmodel", class_2350.field_11034).toSet())
        // the anchor holds the table top (pixels 12-16 of 16); the block west of it also a leg
        assertEquals("[0.000,0.750,0.000..1.000,1.000,1.000]", TableShapes.shapeFor("bacarat.bbmodel", class_2350.field_11043, class_2338.field_10980).toString())
        // West of the anchor the shape is made of two boxes, the table top and the leg.
        assertEquals(2, TableShapes.shapeFor("bacarat.bbmodel", class_2350.field_11043, class_2338(-1, 0, 0)).boxes().size)
        assertEquals(listOf(class_2338.field_10980), TableShapes.cells("missing.bbmodel", class_2350.field_11043))
        // A model with no data falls back to a single anchor cell and a full-block shape, even
        // when asked about a position outside that cell.
        assertEquals(class_259.method_1077(), TableShapes.shapeFor("missing.bbmodel", class_2350.field_11043, class_2338(1, 0, 0)))
    }

    @Test
    fun aModelFoundLaterGetsItsCellsAndNestedTurnsRunInnermostFirst() {
        // The temp file gets a random name, so only the resolver added below ties it to the name
        // nested.bbmodel; it is deleted when the JVM exits.
        val f = File.createTempFile("nested", ".bbmodel").apply { deleteOnExit() }
        // g builds one group whose uuid and name are both id, with an origin on the x axis and a
        // turn about y in degrees.
        val g = { id: String, x: Int, turn: Int -> """{"uuid":"$id","name":"$id","origin":[$x,0,0],"rotation":[0,$turn,0]}""" }
        f.writeText("""{"elements":[{"from":[-16,0,-8],"to":[16,4,8]}],"groups":[${g("a", 0, 90)},${g("b", 10, 90)},${g("c", 20, 0)}],""" +
            """"outliner":[{"uuid":"a","children":[{"uuid":"b","children":[{"uuid":"c"}]}]}]}""")
        // The same call is made before and after the resolver is added, so the single-cell answer
        // for an unknown model must not be kept for good; the second call sees 3 cells.
        assertEquals(1, TableShapes.cells("nested.bbmodel", class_2350.field_11043).size)   // no resolver knows it yet
        TableShapes.addResolver { if (it == "nested.bbmodel") f else null }
        assertEquals(3, TableShapes.cells("nested.bbmodel", class_2350.field_11043).size)
        // c's origin (20,0,0) turned 90 degrees about b's pivot (10,0,0) becomes (10,0,-10), and
        // turning that about a's pivot at the origin gives (-10,0,-10); taking a's turn first
        // would give (-10,0,10) instead.
        assertArrayEquals(doubleArrayOf(-10.0, 0.0, -10.0), TableBones.pivot("nested.bbmodel", "c"), 1e-9)   // b's turn, then a's
    }

    @Test
    fun sneakingWithAnItemKeepsTheVanillaClick() {
        // A table stands at 0 64 30 and player 0 holds paper in slot 0, so the first use happens
        // with an item in hand.
        run("place 0 64 30 galnonia:baccarat_table", "give 0 minecraft:paper")
        val player = class_310.method_1551().field_1724
        player.setSneaking(true)
        val before = actions().size
        assertTrue(run("use 0 64 30").contains("use 0,64,30: item PASS"))
        // Clearing slot 0 leaves the hand empty for the second sneaking use.
        player.method_31548().method_5447(0, net.minecraft.class_1799.field_8037)
        assertTrue(run("use 0 64 30").contains("block CONSUME"))   // sneaking with empty hands still uses the table
        player.setSneaking(false)
        assertTrue(run("use 9 64 30").contains("PASS"))   // no table there
        // Of the three uses, only the empty-handed one reached the server as use_block; the item
        // PASS and the use at 9 64 30, where there is no table, sent nothing.
        assertEquals(listOf("use_block"), actions().drop(before).map { it.first })
    }

    @Test
    fun theCreativeTabListsTheTableOutsideSingleplayer() {
        // The tab is looked up in the registry by the id galnonia:casino, and its only entry must
        // be the table item.
        val tab = class_7923.field_44687.method_10223(class_2960.method_60655("galnonia", "casino"))
        assertEquals("Valnorix Casino", tab.name().string)
        assertEquals(listOf(CasinoBlocks.TABLE_ITEM), tab.entries().map { it.method_7909() })
    }

    @Test
    fun brokenOrPartialDataChangesNothingItCannotRead() {
        data("status", """{"ok":false,"text":"Bet refused"}""")
        // Text that is not JSON is skipped without throwing and leaves the status that was set
        // just before unchanged.
        data("status", "not json")
        // 9 shl 20 is 9,437,184 characters of text, which the data path must refuse with an
        // IOException instead of storing.
        assertThrows(IOException::class.java) { data("status", """{"ok":true,"text":"${"x".repeat(9 shl 20)}"}""") }
        assertEquals("Bet refused" to false, CasinoState.statusText to CasinoState.statusOk)
        // Broken JSON for a bet prompt may not open anything, so the client's current screen stays
        // null.
        data("bet_prompt", "{broken")
        assertEquals(null, class_310.method_1551().field_1755)
        val p = """"x":7,"y":64,"z":7"""
        // This first table message has one valid card slot, a lower-case slot name, a bet on the
        // unknown spot zz and a label for spot p.
        data("table", """{$p,"cards":[{"slot":"PLAYER_1","card":5},{"slot":"player_2","card":1}],"bets":[{"spot":"zz","amount":9}],""" +
            """"spots":[{"id":"p","name":"Punto","mult":"1:1"}]}""")
        // t is fetched once and checked again after the next message, so the client must update
        // this same object in place rather than replace it.
        val t = TableClientState.get(class_2338(7, 64, 7))!!
        val revealAt = t.cards.getValue(Slot.PLAYER_1).revealAt
        // The short sleep means that a second flip would show up as a different revealAt time.
        Thread.sleep(5)
        data("table", """{$p,"cards":[{"slot":"PLAYER_1","card":5}],"spots":[]}""")
        assertEquals(listOf(Slot.PLAYER_1), t.cards.keys.toList())   // slot names are exact; unknown spots are dropped
        assertEquals(revealAt, t.cards.getValue(Slot.PLAYER_1).revealAt)   // the same card again does not flip again
        assertEquals(emptyList<Any>(), t.bets)
        assertEquals("Punto", t.labels.getValue(BetSpot.PLAYER).name)   // an empty spot list keeps the labels
    }

    @Test
    fun confirmStaysOffUntilTheStakeReachesTheMinimum() {
        // The Tie spot has a minimum of 5000 but the balance is only 3000, so even the whole
        // balance cannot reach the minimum.
        data("bet_prompt", """{"x":0,"y":64,"z":0,"spot":"t","name":"Tie","min":5000,"max":10000,"mine":0,"balance":3000}""")
        run("click 225 215")   // All In: 3000, still under the minimum
        assertTrue(run("screen").contains("3,000 :pokedollar:"))
        val before = actions().size
        // Confirm is reported as not taken, and the action count stays the same, so no bet is
        // sent.
        assertTrue(run("click 245 253").contains("(not taken)"))
        assertEquals(before, actions().size)
        // Closing leaves no prompt open for the tests that run after this one on the shared
        // session.
        run("close")
    }
}
