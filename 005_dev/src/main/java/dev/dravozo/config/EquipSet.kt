package dev.dravozo.config

/** An equipment set: up to four pieces (item ids) and the bonus they give together. */
class EquipSet {
    var id: String = ""
    var display: String = ""
    /**
     * Piece item ids as strings; ArrayList keeps them as entered.
     */
    var pieces: MutableList<String> = ArrayList()
    var bonus: StatBlock = StatBlock()
}
