/*
 * Exercises the mailbox and the mail admin screens with fixed click positions over data fed in by
 * recv commands. Mail actions and admin actions go out as JSON strings and are compared as
 * strings, so key order matters. The admin data lists players by uuid. A history reply is shown
 * only when its uuid matches the player picked. Sends to every player wait on a confirm screen,
 * while a send to one player goes at once.
 */
package dev.melrito

import dev.melrito.mail.AdminActionPayload
import dev.melrito.mail.MailActionPayload
import dev.melrito.mail.RequestAdminPayload
import dev.melrito.mail.client.MailClientState
import host.Wire
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class MailTest {
    @BeforeEach
    fun reset() = Session.reset()

    private fun run(vararg lines: String) = Session.run(*lines)

    /**
     * Only the json field is kept, so tests compare the exact text sent.
     */
    private fun mailActions() = Wire.SENT_PAYLOADS.filterIsInstance<MailActionPayload>().map { it.json }
    private fun adminActions() = Wire.SENT_PAYLOADS.filterIsInstance<AdminActionPayload>().map { it.json }

    /**
     * m1 is unread and has one unclaimed reward, and m2 is read with none, which gives "UNREAD 1"
     * and "REWARDS 1".
     */
    private val mailbox = """{"isOp":true,"mails":[{"id":"m1","subject":"Welcome gift","body":"Hi","dateText":"12/12","read":false,"hasRewards":true,"claimed":false,"rewards":[{"kind":"ITEM","iconSnbt":"{id:\"minecraft:ender_pearl\",count:16}","label":"Ender Pearl","count":16}]},{"id":"m2","subject":"Old news","body":"Bye","dateText":"11/12","read":true,"hasRewards":false,"claimed":false,"rewards":[]}]}"""
    /**
     * Two audit rows, one sent by OP and one by WEB, and two online players whose uuids the
     * history and compose tests look for.
     */
    private val admin = """{"audit":[{"id":"a1","sender":"OP","recipientName":"Alice","subject":"Gift","body":"Hi","dateText":"12/12","claimedCount":1},{"id":"a2","sender":"WEB","recipientName":"Bob","subject":"Shop","body":"VIP","dateText":"11/12","claimedCount":0}],"auditTotal":2,"players":[{"uuid":"11111111-1111-1111-1111-111111111111","name":"Alice","online":true},{"uuid":"33333333-3333-3333-3333-333333333333","name":"Carol","online":true}],"playerMailDays":14,"auditRetentionDays":60}"""

    /** Opens the mailbox as an op and the admin screen from it, with [admin] data. */
    private fun openAdmin() = run("recv MailboxPayload $mailbox", "recv OpenMailboxPayload", "click 500 102", "recv MailAdminPayload $admin")

    @Test
    fun mailboxReadsClaimsAndDeletesWithConfirm() {
        val opened = run("recv MailboxPayload $mailbox", "recv OpenMailboxPayload", "screen")
        assertTrue(opened.contains("screen opened: MailboxScreen"))
        assertTrue(opened.contains("UNREAD 1") && opened.contains("REWARDS 1"))
        // select the unread mail, hover its reward, claim it, then delete it through the confirm screen
        assertTrue(run("click 200 130", "click 300 220", "screen").contains("tooltip at 300,220: Ender Pearl"))
        // Selecting m1 already sent the read action; these clicks claim, delete and confirm, in
        // that order.
        run("click 380 279", "click 500 279", "click 255 201")
        assertEquals(listOf("""{"action":"read","mailId":"m1"}""", """{"action":"claim","mailId":"m1"}""",
            """{"action":"delete","mailId":"m1"}"""), mailActions())
    }

    @Test
    fun adminFiltersTheAuditAndSendsAnEdit() {
        val screen = openAdmin()
        assertTrue(screen.contains("screen opened: AdminScreen"))
        assertEquals(1, Wire.SENT_PAYLOADS.count { it is RequestAdminPayload })
        // OP -> the WEB entry is hidden, then edit the first row's subject and save
        val filtered = run("click 260 96", "screen")
        assertTrue(filtered.contains("Gift") && !filtered.contains("Shop"))
        // The filter is clicked on before the first row is opened for editing. The typed "!" is
        // appended to the subject, giving "Gift!".
        run("click 260 96", "click 260 96", "click 260 96", "click 450 120", "type !", "click 440 220")
        assertEquals(listOf("""{"action":"edit","mailId":"a1","subject":"Gift!","body":"Hi"}"""), adminActions())
    }

    @Test
    fun historyOfAPickedPlayerIgnoresAnotherPlayersReply() {
        openAdmin()
        // Searching "car" leaves the matching player in the first row, and picking it asks for
        // that uuid's history.
        run("click 340 96", "type car", "click 260 120")
        assertEquals(listOf("""{"action":"history","uuid":"33333333-3333-3333-3333-333333333333"}"""), adminActions())
        val entry = """{"id":"h1","sender":"OP","dateText":"12/12","subject":"Carol's mail","body":"Hi","rewards":[],"rewardTotal":0,"claimText":"","boxText":"","global":false}"""
        // A reply for another uuid is ignored even though the history screen is open.
        val other = run("recv MailHistoryPayload {\"uuid\":\"22222222-2222-2222-2222-222222222222\",\"entries\":[$entry],\"total\":1}", "screen")
        assertFalse(other.substringAfter("screen MailHistoryScreen").contains("Carol's mail"))
        val own = run("recv MailHistoryPayload {\"uuid\":\"33333333-3333-3333-3333-333333333333\",\"entries\":[$entry],\"total\":1}", "screen")
        assertTrue(own.substringAfter("screen MailHistoryScreen").contains("Carol's mail"))
    }

    @Test
    fun composeToAllPlayersWithRewardsAsksToConfirm() {
        openAdmin()
        // Composes to all players with the held ender pearls and a claim reward of 8.
        run("give ender_pearl 16", "click 410 96", "click 300 80", "click 265 120",
            "click 300 97", "type Event", "click 170 145", "click 245 126", "click 300 250",
            "click 470 145", "type 8", "click 300 225", "click 470 290")
        // Nothing goes out before the confirm screen is accepted.
        assertTrue(adminActions().isEmpty())
        assertTrue(run("screen").contains("screen GameConfirmScreen \"Send Mail\""))
        run("click 255 212")
        val sent = adminActions().single()
        assertTrue(sent.startsWith("""{"recipientUuid":"*","sender":"OP","subject":"Event""""))
        // The item reward carries slot 0 and count 1, and the CLAIM reward slot -1 and the typed
        // count 8.
        assertTrue(sent.contains(""""kind":"ITEM","slot":0,"count":1""") && sent.contains(""""kind":"CLAIM","slot":-1,"count":8"""))
        assertTrue(sent.endsWith(""""action":"create"}"""))
    }

    @Test
    fun composeSendsNothingWithoutARecipientAndNoConfirmForOne() {
        openAdmin()
        // With no recipient picked, sending does nothing.
        run("click 410 96", "click 300 97", "type Hello", "click 470 290")
        assertTrue(adminActions().isEmpty())
        // one player picked: sent at once
        run("click 300 80", "click 260 138", "click 400 276", "click 470 290")
        assertTrue(adminActions().single().startsWith("""{"recipientUuid":"11111111-1111-1111-1111-111111111111""""))
    }

    @Test
    fun nonOpsGetNoAdminButtonAndABadMailboxEmptiesIt() {
        // For a non-op no ADMIN button is drawn.
        val screen = run("recv MailboxPayload {\"isOp\":false,\"mails\":[]}", "recv OpenMailboxPayload", "screen")
        assertFalse(screen.contains("ADMIN"))
        run("recv MailboxPayload $mailbox")
        assertEquals(2, MailClientState.mails.size)
        // A mailbox payload that is not JSON empties the mail list and clears isOp.
        run("recv MailboxPayload {not json")
        assertTrue(MailClientState.mails.isEmpty() && !MailClientState.isOp)
    }
}
