/*
 * Holds the fixtures and helpers the jalnolia tests share: three server payloads in JSON, and
 * functions that feed them to the client and click what it draws. STATE is the overall state, MENU
 * the admin menu and EVENT the setup of event e1. EvAdminTest clicks by label, so those clicks
 * depend on the names, rings and grid slots given here. airList and eventScreen each feed data and
 * click in a fixed order, because each step opens the screen that the next click needs.
 */
package dev.jalnolia

import dev.melrito.Session
import host.Wire
import dev.jalnolia.network.EvActionPayload

/** Shared by the jalnolia tests: the server's data and a click on a drawn text. */
object Ev {
    /**
     * Holds one AIR event e1 with two model rings, the finish line r3 and an arena with a fall
     * line. It also lists two model files, one of them broken, with a problem text.
     */
    const val STATE = """{"isOp":true,"cfg":{"renderDistance":128,"animDistance":64,"maxRendered":64,"fullBright":true,"defeatFog":true,"hudArrow":true},"events":[{"id":"e1","name":"Sky Cup","dim":"minecraft:overworld","style":"AIR","rings":[{"id":"r1","i":0,"x":10,"y":70,"z":10,"scale":1,"model":"ring_a","gcx":10,"gcy":70,"gcz":10,"ghw":2,"ghh":2},{"id":"r2","i":1,"x":20,"y":72,"z":20,"scale":1.5,"model":"ring_a","gcx":20,"gcy":72,"gcz":20,"ghw":2.5,"ghh":1.5},{"id":"r3","i":2,"x":30,"y":72,"z":30,"kind":"LINE","p1x":28,"p1y":70,"p1z":30,"p2x":32,"p2y":70,"p2z":30,"posts":true,"finish":true}],"arena":{"on":true,"hasA":true,"hasB":true,"ax":0,"ay":60,"az":0,"bx":40,"by":90,"bz":40,"minX":0,"minY":60,"minZ":0,"maxX":40,"maxY":90,"maxZ":40,"fallY":55,"hasFall":true}}],"models":[{"name":"ring_a","sha1":"aaaa1111","size":2048,"idle":true,"active":true,"activeIdle":true},{"name":"broken","sha1":"","size":10,"problem":"bad json"}]}"""
    /**
     * Holds two events: e1 with 3 rings and 2 grid slots, and e2 of LAND style, switched off and
     * refused for having no rings.
     */
    const val MENU = """{"cfg":{"renderDistance":128,"announce":true,"msgStart":"%event% start"},"events":[{"id":"e1","name":"Sky Cup","style":"AIR","off":false,"dim":"minecraft:overworld","rings":3,"grid":2,"running":false,"refuse":""},{"id":"e2","name":"Road Rush","style":"LAND","off":true,"dim":"minecraft:overworld","rings":0,"grid":0,"running":false,"refuse":"no rings"}],"worlds":["minecraft:overworld","minecraft:the_nether"]}"""
    /**
     * Holds the full setup of e1: r1 with an AUTO gate and r2 with a MANUAL one, the finish line
     * r3 with both posts, two grid slots, a weekly-capable schedule, a bet with an economy, and
     * rewards for places 1 and 2.
     */
    const val EVENT = """{"id":"e1","name":"Sky Cup","style":"AIR","off":false,"dim":"minecraft:overworld","timeLimitSec":300,"countdownSec":5,"maxRacers":8,"laps":2,"arena":{"on":true,"hasA":true,"hasB":true,"ax":0,"ay":60,"az":0,"bx":40,"by":90,"bz":40,"minX":0,"minY":60,"minZ":0,"maxX":40,"maxY":90,"maxZ":40,"fallY":55,"hasFall":true,"outSec":5,"rewindSec":3,"mode":"BOX"},"running":false,"refuse":"","refuseTest":"","spectator":{"x":1,"y":70,"z":1,"yaw":90,"pitch":0},"grid":[{"x":2,"y":64,"z":2,"yaw":0,"pitch":0},{"x":4,"y":64,"z":2,"yaw":0,"pitch":0}],"rings":[{"id":"r1","x":10,"y":70,"z":10,"yaw":0,"pitch":0,"roll":0,"scale":1,"model":"ring_a","gateMode":"AUTO","gw":4,"gh":4,"gok":true},{"id":"r2","x":20,"y":72,"z":20,"scale":1.5,"model":"ring_a","gateMode":"MANUAL","gateW":5,"gateH":3,"gw":5,"gh":3,"gok":true},{"id":"r3","x":30,"y":72,"z":30,"model":"","kind":"LINE","hasP1":true,"hasP2":true,"p1x":28,"p1y":70,"p1z":30,"p2x":32,"p2y":70,"p2z":30,"finish":true}],"schedule":{"enabled":true,"tease":"19:00","signup":"20:00","checkin":"21:00","start":"21:10","repeat":"DAILY","days":[1,3],"readyMinutes":5,"warnMinutes":2,"phase":"IDLE","nextStart":0},"bet":{"enabled":true,"currency":"coins","min":10,"max":500,"rake":0.05,"economy":true},"rewards":[{"place":1,"money":1000,"currency":"coins","species":"pikachu","level":30},{"place":2,"money":500,"item":"{id:\"minecraft:diamond\",count:1}","count":3}]}"""

    fun run(vararg lines: String) = Session.run(*lines)

    /** The server sends `EvDataPayload(kind, json)`. */
    fun data(kind: String, json: String) = run("recv EvDataPayload $kind ${Session.at(json)}")

    /** Clicks the [n]-th place where [label] is drawn on the open screen. */
    fun click(label: String, n: Int = 1): String {
        val drawn = Session.screen()
        val m = Regex("text \"" + Regex.escape(label) + "\" at (-?\\d+),(-?\\d+)").findAll(drawn).elementAtOrNull(n - 1)
            ?: error("no $label in:\n$drawn")
        return run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1}")
    }

    /** Sent actions as "action json", dropping the join's sync and the screens' refresh requests. */
    fun actions(): List<String> = Wire.SENT_PAYLOADS.filterIsInstance<EvActionPayload>()
        .filter { it.action !in setOf("sync", "menu", "event") }.map { "${it.action} ${it.json}" }

    /** The admin hub with the menu, then the AIR list. */
    fun airList() {
        // The state comes first. Then open_menu opens the hub and menu fills it in, and §fแข่งบิน
        // opens the AIR list.
        data("state", STATE); data("open_menu", "{}"); data("menu", MENU); click("§fแข่งบิน")
    }

    /** The AIR event's setup screen with its detail. */
    fun eventScreen() {
        // The event detail is delivered after the click that opens the setup screen.
        airList(); click("§fSky Cup"); data("event", EVENT)
    }
}
