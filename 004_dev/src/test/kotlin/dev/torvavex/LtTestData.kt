/*
 * Holds the fixed data the legend trade tests feed the host. That is a small model whose outliner
 * names ball and pokemon bones, with its SHA-1 and hex encoding for streaming. The rest are JSON
 * snapshots for state, live animation, the party and the trade screen at three stages. STATE names
 * the model by its SHA, so MODEL, SHA and HEX must change together. The UI snapshots reuse the
 * MEWTWO and LUGIA rows so that a slot and the party list share one uuid.
 */
package dev.torvavex

import java.security.MessageDigest

/** A machine model with the bones the renderer hooks, and the server's snapshots the tests send. */
object LtTestData {
    /**
     * The same face is used for north and up, so the one element yields two quads, the 8 vertices
     * the tests look for.
     */
    private const val FACE = """{"uv":[0,0,16,16],"texture":0}"""
    val MODEL = """{"textures":[{"name":"altar"}],"elements":[{"uuid":"e1","from":[-16,0,-16],"to":[16,8,16],""" +
        """"faces":{"north":$FACE,"up":$FACE}}],"outliner":[{"name":"base","origin":[0,0,0],"children":["e1",""" +
        """{"name":"ball1","origin":[-10,10,0]},{"name":"ball2","origin":[10,10,0]},{"name":"pokemon1","origin":[-10,12,0]},""" +
        """{"name":"pokemon2","origin":[10,12,0]},{"name":"pokemon3","origin":[0,20,0]}]}],""" +
        """"animations":[{"name":"idle","loop":"loop","length":2},{"name":"active","loop":"once","length":4}]}"""
    /**
     * Lowercase hex of MODEL's SHA-1, the same form STATE lists under models and the tests find in
     * the drawn model's name.
     */
    val SHA: String = MessageDigest.getInstance("SHA-1").digest(MODEL.toByteArray()).joinToString("") { "%02x".format(it) }
    /**
     * MODEL's bytes as two hex digits each, sent whole as one LtModelChunkPayload.
     */
    val HEX: String = MODEL.toByteArray().joinToString("") { "%02x".format(it) }

    /**
     * m1 and m2 share coordinates and box and differ only in world, which the dimension rule test
     * relies on.
     */
    val STATE = """{"symbol":"coins","price":1500,"useRange":6,"tiers":[{"id":"legendary","display":"Legendary","weight":70,""" +
        """"excluded":["mew"],"species":[{"key":"mewtwo","name":"Mewtwo"},{"key":"mew","name":"Mew"}]}],""" +
        """"models":[{"name":"altar","sha1":"$SHA"}],"modelNames":["altar"],"machines":[""" +
        """{"key":"m1","world":"minecraft:overworld","x":0,"y":64,"z":5,"surfaceY":65,"model":"altar","name":"Altar of Time","box":[-1,64,4,2,67,7]},""" +
        """{"key":"m2","world":"minecraft:the_nether","x":0,"y":64,"z":5,"surfaceY":65,"model":"altar","name":"Nether Altar","box":[-1,64,4,2,67,7]}]}"""
    /**
     * m1 is in its active animation with 2000 ms left; its left side uses a Cobblemon ball and its
     * right a plain item.
     */
    const val LIVE = """{"machines":[{"key":"m1","anim":"active","activeRemainMs":2000,""" +
        """"left":{"props":"mewtwo","ball":"cobblemon:poke_ball"},"right":{"props":"lugia shiny=true","ball":"minecraft:ender_pearl"}}]}"""
    private const val MEWTWO = """{"uuid":"00000000-0000-0000-0000-000000000001","display":"Mewtwo","level":70,"perfectIvs":3,"tier":"legendary"}"""
    private const val LUGIA = """{"uuid":"00000000-0000-0000-0000-000000000002","display":"Lugia","level":72,"shiny":true,"perfectIvs":6,"tier":"legendary","risky":true}"""
    /**
     * The third member is not eligible and gives a reason, for the ineligible-pick rule.
     */
    const val PARTY = """{"party":[$MEWTWO,$LUGIA,{"uuid":"00000000-0000-0000-0000-000000000003","display":"Pikachu","eligible":false,"reason":"not a legendary"}]}"""
    /**
     * UI_EMPTY, UI_LEFT and UI_FULL are the screen with no slot filled, the left slot filled, and
     * both filled with canRoll true.
     */
    const val UI_EMPTY = """{"machine":"m1","machineName":"Altar of Time","balance":5000,"blockers":["put two legendaries"]}"""
    const val UI_LEFT = """{"machine":"m1","machineName":"Altar of Time","balance":5000,"left":$MEWTWO}"""
    const val UI_FULL = """{"machine":"m1","machineName":"Altar of Time","balance":5000,"canRoll":true,"left":$MEWTWO,"right":$LUGIA}"""
}
