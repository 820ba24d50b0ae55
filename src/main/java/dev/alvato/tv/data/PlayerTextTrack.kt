/*
 * Identifies a text track by group and track index, plus optional metadata.
 */
package dev.alvato.tv.data

data class PlayerTextTrack(
    val group: Int,
    val track: Int,
    val id: String?,
    val language: String?,
    val label: String?,
)
