package dev.norrolia.config

/** One song the server offers: its hash (its file name on the music host) and its title. */
data class MusicSong(val hash: String = "", val name: String = "")

/** A playlist: song hashes in play order, its volume (0..2) and whether it plays shuffled. */
data class MusicPlaylist(
    val songs: MutableList<String> = mutableListOf(),
    var volume: Double = 1.0,
    var shuffle: Boolean = false
)

/** The server's music config: the battle playlist and one playlist a dimension key. */
data class MusicConfig(
    val battlePlaylist: MusicPlaylist = MusicPlaylist(),
    val dimensionPlaylists: MutableMap<String, MusicPlaylist> = mutableMapOf()
) {
    /** The playlist of a context key: "battle", else a dimension key. */
    fun playlist(key: String): MusicPlaylist? = if (key == "battle") battlePlaylist else dimensionPlaylists[key]
}

/** The server's music as it sends it: the config and every song it has. */
data class MusicAdminData(val config: MusicConfig = MusicConfig(), val songs: List<MusicSong> = emptyList())
