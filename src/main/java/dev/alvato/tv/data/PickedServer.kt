/*
 * Holds a chosen server's base URL, access token and via label.
 */
package dev.alvato.tv.data

data class PickedServer(
    val baseUrl: String,
    val accessToken: String,
    val via: String,
)
