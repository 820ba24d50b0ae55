package dev.alvato.tv

import dev.alvato.tv.data.PlexItem

/** A Home rail: a title and its items, drawn as thumb, poster or square tiles. */
data class HomeRow(
    val title: String,
    val items: List<PlexItem>,
    val posters: Boolean,
    val square: Boolean = false,
    // Marks a Continue Watching rail; such rows are removable (see ContinueWatchingRemoval).
    val cw: Boolean = false,
)
