/*
 * Holds the fixed inputs the Pokeloot tests feed through the host: a one-element crate model, its
 * SHA-1 and hex forms, and the state, crates and menu JSON the server would push. STATE names the
 * model by SHA, so chunks sent under that key build the same model the tests then find drawn.
 */
package dev.quatero

import java.security.MessageDigest

/** A crate model, the "state"/"crates"/"menu" snapshots the server sends, as the tests use them. */
object PlTestData {
    val MODEL = """{"textures":[{"name":"crate"}],"elements":[{"uuid":"e1","from":[-8,0,-8],"to":[8,16,8],""" +
        """"faces":{"north":{"uv":[0,0,16,16],"texture":0},"up":{"uv":[0,0,16,16],"texture":0}}}],""" +
        """"outliner":[{"name":"body","origin":[0,0,0],"children":["e1"]}],""" +
        """"animations":[{"name":"idle","loop":"loop","length":2},{"name":"interact","loop":"once","length":1.5}]}"""
    /**
     * Lower-case hex of the SHA-1 of MODEL's bytes, two characters per byte; the client requests
     * the model, and accepts its chunks, under this key.
     */
    val SHA: String = MessageDigest.getInstance("SHA-1").digest(MODEL.toByteArray()).joinToString("") { "%02x".format(it) }
    /**
     * The model itself as hex, two characters per byte; tests send it whole, or split at an even
     * offset so no byte is cut.
     */
    val HEX: String = MODEL.toByteArray().joinToString("") { "%02x".format(it) }

    /**
     * Only epic has scale 1.5, which with hitPadding 0.15 gives the hit box sizes checked in
     * PokelootRulesTest; only common has an openSound.
     */
    val STATE = """{"cfg":{"hitFromModel":true,"hitPadding":0.15,"reach":5.0},"tiers":[""" +
        """{"id":"common","name":"Common","model":"crate","beamHeight":96,"openSound":"cobblemon:pc.on"},""" +
        """{"id":"epic","name":"Epic","model":"crate","scale":1.5,"colorMode":"RAINBOW","beamHeight":0}],""" +
        """"models":[{"name":"crate","sha1":"$SHA","length":1500,"box":[-8,0,-8,8,16,8]}]}"""
    const val CRATES = """{"crates":[{"id":"c1","x":0.5,"y":64,"z":3.5,"yaw":0,"tier":"common"},{"id":"c2","x":20.5,"y":64,"z":20.5,"yaw":90,"tier":"epic"}]}"""
    /**
     * The nether is switched off and the_end is in worlds but has no dimensions entry, which the
     * dimension test relies on.
     */
    const val MENU = """{"cfg":{"tiers":[{"id":"common","name":"Common","weight":80,"model":"crate","loot":[""" +
        """{"id":"l1","itemSnbt":"{id:\"minecraft:gold_ingot\",count:3}","display":"Gold Ingot","weight":10}]},""" +
        """{"id":"epic","name":"Epic","weight":20,"loot":[]}],""" +
        """"dimensions":[{"dim":"minecraft:overworld","mode":"SURFACE"},{"dim":"minecraft:the_nether","off":true}],""" +
        """"noSpawnZones":[{"name":"spawn","dim":"minecraft:overworld","radius":100}]},""" +
        """"activeCrates":2,"worlds":["minecraft:overworld","minecraft:the_nether","minecraft:the_end"]}"""

    /** The admin hub, opened by the server and filled by its "menu" answer. */
    fun openHub(s: HostSession): String = s.run("recv PlDataPayload open_menu {}", "recv PlDataPayload menu $MENU")
}
