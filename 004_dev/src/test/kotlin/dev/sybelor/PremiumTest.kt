/*
 * Exercises the premium client through the host: PmDataPayload messages open and fill the admin,
 * players and rare-watch screens, clicks and keys edit them, and the PmActionPayload actions sent
 * back are read as JSON by action name. Other tests tick the world to check the rare-watch alert
 * and outline on spawned pokemon, and call the tab-list mixin handler by reflection to check the
 * name gradient. STATE, WATCH and SPECIES hold the server data these steps expect.
 */
package dev.sybelor

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.google.gson.JsonParser
import dev.sybelor.client.PmNames
import dev.sybelor.client.PmPlayersScreen
import dev.sybelor.client.PmRareWatch
import dev.sybelor.mixin.PlayerListHudMixin
import dev.sybelor.network.PmActionPayload
import com.mojang.authlib.GameProfile
import host.Wire
import java.util.Optional
import java.util.UUID
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_640
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable

class PremiumTest : dev.melrito.HostTest() {

    /**
     * Every sent PmActionPayload with this action, in send order, with its json parsed to an
     * object.
     */
    private fun sent(action: String) =
        Wire.SENT_PAYLOADS.filterIsInstance<PmActionPayload>().filter { it.action == action }.map { JsonParser.parseString(it.json).asJsonObject }

    @Test
    fun adminPanelShowsStateAndSendsEdits() {
        val shown = run("recv PmDataPayload open_menu {}", "recv PmDataPayload state $STATE", "screen")
        assertTrue(shown.contains("screen PmAdminScreen"))
        // storeBroken true in STATE brings up the warning that the file cannot be read.
        assertTrue(shown.contains("accounts.json อ่านไม่ได้"))
        assertTrue(shown.contains("\"GOLD\" at 125,151") && shown.contains("\"SILVER\" at 167,151"))
        // Opening the menu sends one sync.
        assertEquals(1, sent("sync").size)

        run("click 490 63", "click 167 151", "click 155 319", "click 271 319")
        // Of the set_cfg actions, the one for disabled carries b true.
        assertEquals(true, sent("set_cfg").single { it["key"].asString == "disabled" }["b"].asBoolean)
        // The click on SILVER selected that tier, whose name now fills the value box.
        assertTrue(run("screen").contains("\"Silver\" at 198,168"))
        assertEquals(1, sent("reload").size)
        assertEquals(1, sent("tier_add").size)

        // the tier name is typed into its value box and saved with Enter
        run("click 200 168", "key 269", "type Plus", "key 257")
        val name = sent("set_tier").single()
        assertEquals("silver", name["tierId"].asString)
        assertEquals("SilverPlus", name["s"].asString)
    }

    @Test
    fun playersNeedASelectionAndPositiveDays() {
        run("recv PmDataPayload state $STATE")
        class_310.method_1551().method_1507(PmPlayersScreen(null))
        // A grant with no player selected sends nothing.
        run("click 448 141")
        assertTrue(sent("grant").isEmpty())
        // Key 259 is Backspace; a days value of 0 is refused with a message and no grant is sent.
        val refused = run("click 200 207", "click 394 140", "key 259", "key 259", "type 0", "click 448 141", "screen")
        assertTrue(refused.contains("จำนวนวันต้องเป็นตัวเลขมากกว่า 0"))
        assertTrue(sent("grant").isEmpty())

        run("click 394 140", "key 259", "type 45", "click 147 158", "click 448 141", "click 503 141", "click 527 183")
        val grant = sent("grant").single()
        // The grant goes to Bob's UUID for 45 days on tier silver, setdays reuses 45, and revoke
        // targets Alice.
        assertEquals("22222222-2222-2222-2222-222222222222", grant["uuid"].asString)
        assertEquals(45, grant["days"].asInt)
        assertEquals("silver", grant["tierId"].asString)
        assertEquals(45, sent("setdays").single()["days"].asInt)
        assertEquals("11111111-1111-1111-1111-111111111111", sent("revoke").single()["uuid"].asString)
    }

    @Test
    fun dailyMoneyRefusesTextAndClampsItsAmount() {
        run("recv PmDataPayload open_menu {}", "recv PmDataPayload state $STATE",
            "scroll 300 200 -30", "click 5 5 0 600", "click 161 83", "scroll 300 200 -50", "click 5 5 0 800")
        // Text in the number box is refused with a numbers-only message.
        val refused = run("click 198 244", "key 269", "type abc", "key 257", "screen")
        assertTrue(refused.contains("พิมพ์เป็นตัวเลขเท่านั้น"))
        run("click 198 244", "key 269", "key 259", "key 259", "key 259", "type 2,500,000", "key 257")
        // 2,500,000 is above the top of the range and is sent as 1,000,000.
        assertEquals(1_000_000.0, sent("set_buff").single { it["key"].asString == "dailyMoney" }["n"].asDouble)
        // a broken state push keeps the last good one on screen
        assertTrue(run("recv PmDataPayload state {broken", "screen").contains("จำนวนต่อวัน"))
    }

    @Test
    fun rareWatchScreenPicksAndRemovesSpecies() {
        // The watch data arrives before the screen opens, so the screen has the picks to show.
        run("recv PmDataPayload watch $WATCH", "recv PmDataPayload open_watch {}")
        val picker = run("click 429 112", "screen")
        assertTrue(picker.contains("screen PmSpeciesPickScreen"))
        // The picker asks the server for the species list.
        assertTrue(sent("watch_species").isNotEmpty())

        val found = run("recv PmDataPayload watch_species $SPECIES", "type pupi", "screen")
        // pupi matches Pupitar, a pre entry of Tyranitar, so Tyranitar is listed with Pupitar
        // greyed.
        assertTrue(found.contains("§fTyranitar") && found.contains("§7Pupitar"))
        run("click 200 83")
        // The new pick follows the two from WATCH.
        assertEquals(listOf("charmander", "dratini", "tyranitar"), sent("watch_set").last()["picks"].asJsonArray.map { it.asString })

        run("recv PmDataPayload watch $WATCH", "click 241 84")
        // With WATCH pushed again, the click removes charmander and leaves dratini.
        assertEquals(listOf("dratini"), sent("watch_set").last()["picks"].asJsonArray.map { it.asString })
    }

    @Test
    fun rareWatchAlertsOnceAndOutlinesOnlyWildMatches() {
        // Five spawned pokemon, all in the match list: two wild, one owned, one in battle and one
        // boss.
        run("species Charmander Dratini Charizard Dragonite Charmeleon",
            "recv PmDataPayload watch $WATCH",
            "pokemon Charmander 10 0 -20", "pokemon Dratini 200 0 0", "pokemon Charizard 3 0 3 owned",
            "pokemon Dragonite -5 0 0 battle", "pokemon Charmeleon 0 0 5 boss")
        val first = run("tick 10")
        // Only Charmander at 10, -20 alerts, √(10² + 20²) ≈ 22.4 shown as 22 from the origin;
        // Dratini at 200 lies past radius 48.
        assertTrue(first.contains("chat: §6[Premium] §rพบ §aCharmander §7ห่าง §f22 §7บล็อก ทาง§fตะวันออกเฉียงเหนือ"))
        assertTrue(first.contains("sound minecraft:block.note_block.pling"))
        assertEquals(1, Regex("chat:").findAll(first).count())
        // Ten more ticks do not repeat the alert.
        assertFalse(run("tick 10").contains("chat:"))

        val glowing = class_310.method_1551().field_1687.method_18112().filterIsInstance<PokemonEntity>()
            .filter { PmRareWatch.isGlowing(it.method_5667()) }.map { it.pokemon.species.name }
        // The outline ignores the radius and so includes Dratini at 200, but skips the owned,
        // battling and boss pokemon.
        assertEquals(setOf("Charmander", "Dratini"), glowing.toSet())

        // an expired premium stops the outline
        run("recv PmDataPayload watch {\"premium\":false,\"match\":[\"charmander\"]}", "tick 10")
        assertTrue(class_310.method_1551().field_1687.method_18112().none { PmRareWatch.isGlowing(it.method_5667()) })
    }

    @Test
    fun rosterPaintsTabNamesWithTheirGradient() {
        val me = class_310.method_1551().field_1724.method_7334()
        // The second row has a UUID that does not parse, and the third a colour zz that is not
        // hex.
        run("recv PmDataPayload names {\"list\":[{\"u\":\"${me.id}\",\"n\":\"Player\",\"f\":\"#FFD700\",\"t\":\"#FF8C00\"}," +
            "{\"u\":\"bad\",\"n\":\"Bad\",\"f\":\"#FFFFFF\",\"t\":\"#000000\"},{\"u\":\"${UUID(0, 2)}\",\"n\":\"NoColor\",\"f\":\"zz\",\"t\":\"#000000\"}]}")
        assertTrue(PmNames.isPremium(me.id))
        // The bad colour leaves that player without a premium name.
        assertFalse(PmNames.isPremium(UUID(0, 2)))

        // the tab-list mixin is not applied here: its handler is called as the game would
        val cir = CallbackInfoReturnable<class_2561>("getPlayerName", true, class_2561.method_43470("[VIP] Player"))
        // The private handler is found by its prefixed name and made accessible for the call.
        val handler = PlayerListHudMixin::class.java.getDeclaredMethod("sybelor\$decorateRow", class_640::class.java, CallbackInfoReturnable::class.java)
        handler.isAccessible = true
        handler.invoke(PlayerListHudMixin(), class_640(me), cir)
        val parts = ArrayList<String>()
        // Walks the styled text and records each piece with its style.
        cir.returnValue.method_27658({ style, s -> parts.add("$s $style"); Optional.empty<Unit>() }, net.minecraft.class_2583.field_24360)
        assertEquals("[VIP] Player", cir.returnValue.string)
        // The gradient starts on P at #FFD700 and ends on r at #FF8C00, while the text stays [VIP]
        // Player.
        assertEquals("P Style{color=#FFD700}", parts[1])
        assertEquals("r Style{color=#FF8C00}", parts.last())

        val plain = CallbackInfoReturnable<class_2561>("getPlayerName", true, class_2561.method_43470("NoColor"))
        handler.invoke(PlayerListHudMixin(), class_640(GameProfile(UUID(0, 2), "NoColor")), plain)
        // For a player with no valid colours, the call is left uncancelled.
        assertFalse(plain.isCancelled)
    }

    companion object {
        /**
         * Gold has a gradient and buffs, silver has neither and is flagged lpMissing; Alice is
         * active and Bob has expired.
         */
        const val STATE = """{"isOp":true,"storeBroken":true,"lpAvailable":true,"mailAvailable":true,"maxDaysPerGrant":365,"maxDaysTotal":1825,"keepExpiredDays":30,"warnDaysText":"7, 3, 1","activeCount":3,"totalCount":9,"econAvailable":true,"currencies":["impactor:dollars","impactor:tokens"],"lpGroups":["premium","vip"],"tiers":[{"id":"gold","name":"Gold","color":"&6","gradFrom":"#FFD700","gradTo":"#FF8C00","gradSpeed":0.5,"chatColor":"&e","lpGroup":"premium","dailyCurrency":"impactor:dollars","holders":2,"buffs":{"shinyMult":2.0,"dailyMoney":500}},{"id":"silver","name":"Silver","color":"&f","lpGroup":"vip","lpMissing":true}],"dim":{"worlds":["multiworld:premium"],"available":["multiworld:premium"],"entryText":"0 64 0","inside":1},"players":[{"uuid":"11111111-1111-1111-1111-111111111111","name":"Alice","online":true,"active":true,"days":30,"leftText":"30d","totalDays":60,"tier":"Gold","tierId":"gold"},{"uuid":"22222222-2222-2222-2222-222222222222","name":"Bob","leftText":"expired","totalDays":10,"tier":"Silver","tierId":"silver"}],"playerPages":1,"playerTotal":2}"""
        /**
         * The picks are charmander and dratini; match holds the whole charmander chain plus
         * dratini and dragonite.
         */
        const val WATCH = """{"slots":4,"radius":48,"repeat":120,"premium":true,"picks":["charmander","dratini"],"match":["charmander","charmeleon","charizard","dratini","dragonite"],"chains":[[{"k":"charmander","d":"Charmander"},{"k":"charmeleon","d":"Charmeleon"},{"k":"charizard","d":"Charizard"}],[{"k":"dratini","d":"Dratini"},{"k":"dragonair","d":"Dragonair"}]]}"""
        const val SPECIES = """{"list":[{"k":"bulbasaur","d":"Bulbasaur"},{"k":"charmander","d":"Charmander"},{"k":"tyranitar","d":"Tyranitar","pre":[{"k":"larvitar","d":"Larvitar"},{"k":"pupitar","d":"Pupitar"}]}]}"""
    }
}
