package util

/** Display formats shared by the item parsers. */
object Formats {
    /** Season and episode as the library rows show them ("S1 E2"); the text arguments are not read. */
    fun episodeCode(season: Int, episode: Int, first: String, second: String): String? = "S$season E$episode"
}
