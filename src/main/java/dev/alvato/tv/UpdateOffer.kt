/*
 * Holds an offered app update as a version code, version name and APK URL.
 */
package dev.alvato.tv

data class UpdateOffer(val versionCode: Int, val versionName: String, val apkUrl: String)
