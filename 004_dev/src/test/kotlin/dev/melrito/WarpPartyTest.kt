/*
 * Drives the player warp and party screens from the quick menu's Travel folder through Session,
 * checking the requests sent, the screens drawn and the action payloads. Each test resets the
 * session, syncs a menu with one group of three buttons, opens the folder and clicks a card. Warp
 * and party data then arrive as payloads, and the tests click at fixed points, so a change to a
 * screen's layout moves these coordinates.
 */
package dev.melrito

import dev.melrito.Session.at
import dev.melrito.Session.run
import dev.melrito.Session.screen
import dev.melrito.Session.sent
import dev.melrito.openpac.PartyActionPayload
import dev.melrito.openpac.RequestPartyInfoPayload
import dev.melrito.playerwarp.AdminConfigPayload
import dev.melrito.playerwarp.RequestWarpListPayload
import dev.melrito.playerwarp.WarpActionPayload
import dev.obdanix.ComboPartyTogglePayload
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class WarpPartyTest {
    /**
     * One Travel group whose three buttons are ordered by sortOrder: Player Warps, Party, Spawn.
     */
    private val menu = """[{"id":"travel","label":"Travel","type":"group","buttons":[{"id":"playerwarp","label":"Player Warps","sortOrder":0},{"id":"openpac","label":"Party","sortOrder":1},{"id":"spawn","label":"Spawn","sortOrder":2}]}]"""
    /**
     * w1 is the player's own warp (category SELF), w3 is a party warp, isOp turns on admin mode,
     * and config supplies the costs the screens show.
     */
    private val warps = """{"warps":[{"id":"w1","name":"Home Base","ownerName":"Player","category":"SELF"},{"id":"w2","name":"Market","ownerName":"Alice"},{"id":"w3","name":"Secret Farm","ownerName":"Bob","type":"PARTY"}],"isOp":true,"balance":1250.5,"currentCount":1,"maxLimit":3,"currencySymbol":"$","config":{"createCost":500,"useCost":50,"taxPercent":10,"defaultLimit":3,"warpDelaySeconds":5}}"""
    /**
     * Used as selfUuid and as the Player member's uuid, so that member is the local player in
     * party data.
     */
    private val me = "a01e3843-e521-3998-958a-f459800e4d11"

    /** The quick menu's Travel folder, then its [card] (Player Warps at 240, Party at 320). */
    private fun openCard(x: Int) = run("recv MenuSyncPayload Server 3 3 2 ${at(menu)}", "recv OpenMenuPayload", "click 290 150", "click $x 190")

    @BeforeEach
    fun reset() = Session.reset()

    @Test
    fun warpsAreListedSearchedUsedCreatedAndConfigured() {
        // Opening the card also asks the server for the warp list, once.
        assertTrue(openCard(240).contains("screen opened: PlayerWarpScreen"))
        assertEquals(1, sent<RequestWarpListPayload>().size)
        run("recv WarpDataPayload list $warps")
        // currentCount and maxLimit show as 1/3, and the balance shows with two decimals before
        // the currency symbol.
        assertTrue(screen().contains("1/3") && screen().contains("1250.50 $"))
        // Market -> confirm with its cost -> use
        assertTrue(run("click 213 120", "screen").contains("§7ค่าใช้จ่าย: §e50 $"))
        // Confirming sends use for w2.
        run("click 250 222")
        // search, settings of the own warp, create, admin settings
        openCard(240)
        // The search "farm" keeps only Secret Farm, cut to "Secret F…" to fit, and drops Market.
        val found = run("click 300 80", "type farm", "screen")
        assertTrue(found.contains("Secret F…") && !found.contains("Market"))
        // These clicks set the own warp w1 to PARTY, sent as settype.
        run("key 259", "key 259", "key 259", "key 259", "click 145 120 1", "click 380 160")
        // Creates Beach, then in admin settings types 750 as the create cost; the other config
        // values go out unchanged.
        run("click 170 300", "type Beach", "key 257", "click 475 300", "click 300 55", "key 259", "key 259", "key 259", "type 750", "click 430 170")
        // The warp actions arrive in click order: use, settype, create.
        assertEquals(listOf(WarpActionPayload("use", "w2"), WarpActionPayload("settype", "w1", "PARTY"), WarpActionPayload("create", "Beach")),
            sent<WarpActionPayload>())
        // The admin payload matches the received config with createCost replaced by 750.
        assertEquals(listOf(AdminConfigPayload(750.0, 50.0, 10.0, 3, 5)), sent<AdminConfigPayload>())
    }

    @Test
    fun warpListRulesLimitAndOps() {
        openCard(240)
        // A data kind other than list leaves the loading text showing.
        run("recv WarpDataPayload other {}")
        assertTrue(screen().contains("กำลังโหลด..."))
        // currentCount equal to maxLimit shows LIMIT REACHED, and isOp false hides ADMIN MODE.
        run("recv WarpDataPayload list {\"warps\":[],\"isOp\":false,\"currentCount\":2,\"maxLimit\":2}")
        val full = screen()
        assertTrue(full.contains("LIMIT REACHED") && !full.contains("ADMIN MODE"))
        // The clicks that created Beach in the other test leave the warp screen open once the
        // limit is reached.
        run("click 170 300", "click 475 300")
        assertTrue(screen().startsWith("PlayerWarpScreen"))
    }

    @Test
    fun partyIsCreatedJoinedAndRunByItsOwner() {
        assertTrue(openCard(320).contains("screen opened: PartyClaimScreen"))
        // Opening the party card asks once for party info.
        assertEquals(1, sent<RequestPartyInfoPayload>().size)
        // With no party, the click sends create.
        run("recv PartyDataPayload info {\"hasParty\":false}", "click 320 250")
        // Carol's invite is accepted, then declined, and both actions carry her uuid c.
        run("recv PartyDataPayload info {\"pendingInvites\":[{\"uuid\":\"c\",\"name\":\"Carol\"}]}", "click 385 138", "click 450 138")
        val owner = """{"hasParty":true,"isOwner":true,"selfUuid":"$me","members":[{"uuid":"$me","name":"Player","rank":"OWNER"},{"uuid":"a","name":"Alice","rank":"ADMIN"},{"uuid":"b","name":"Bob","rank":"MEMBER"}]}"""
        run("recv PartyDataPayload info $owner")
        // The owner sees TRANSFER and the combo toggle.
        assertTrue(screen().contains("TRANSFER") && screen().contains("PARTY COMBO"))
        // kick Bob (confirm), Alice to Moderator, the owner's Party Combo button
        run("click 330 195", "click 255 207", "click 430 158", "click 250 130", "click 250 195")
        openCard(320)
        run("click 430 230")
        // kick carries the member's name; rank carries the new rank and then the name.
        assertEquals(listOf(PartyActionPayload("create"), PartyActionPayload("invite_accept", "c"), PartyActionPayload("invite_decline", "c"),
            PartyActionPayload("kick", "Bob"), PartyActionPayload("rank", "MODERATOR", "Alice")), sent<PartyActionPayload>())
        // The owner's Party Combo button sends the toggle on.
        assertEquals(listOf(ComboPartyTogglePayload(true)), sent<ComboPartyTogglePayload>())
    }

    @Test
    fun membersOnlyLeaveAndCannotKick() {
        openCard(320)
        // Carol is the owner, and the local player has no rank field.
        run("recv PartyDataPayload info {\"hasParty\":true,\"selfUuid\":\"$me\",\"members\":[{\"uuid\":\"c\",\"name\":\"Carol\",\"rank\":\"OWNER\"},{\"uuid\":\"$me\",\"name\":\"Player\"}]}")
        val member = run("click 250 134", "screen")
        // A plain member sees neither KICK nor INVITE.
        assertFalse(member.contains("KICK") || member.contains("INVITE"))
        run("click 430 134")
        assertEquals(listOf(PartyActionPayload("leave")), sent<PartyActionPayload>())
        // Leaving also closes the screen.
        assertTrue(run("screen").contains("screen: none"))
    }
}
