/*
 * Checks DiagLog, an in-memory log. Its lines hide token values found in query strings, JSON and
 * headers. It keeps only the newest 48 lines, and pages splits long text into numbered chunks.
 * DiagLog is one shared object, so the assertions read only the most recent lines.
 */
package dev.alvato.tv.diag

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiagLogTest {
    @Test
    fun recordsLinesWithoutTokens() {
        // Each line carries the level letter and tag. The value after a token key becomes ***
        // while the rest of the line stays, and an exception adds its class and message after a
        // bar.
        DiagLog.i("http", "GET http://10.0.0.2:32400/hubs?X-Plex-Token=secretAAA&size=5")
        DiagLog.w("auth", "{\"authToken\":\"secretBBB\"} X-Plex-Token: secretCCC")
        DiagLog.e("pin", "access_token=secretDDD", RuntimeException("boom"))
        val text = DiagLog.recent(3).joinToString("\n")
        assertFalse(text, text.contains("secret"))
        assertTrue(text.contains("X-Plex-Token=***&size=5"))
        assertTrue(text.contains("E/pin access_token=*** | RuntimeException: boom"))
    }

    @Test
    fun keepsTheLast48LinesAndPagesLongReports() {
        repeat(60) { DiagLog.i("n", "line $it") }
        assertEquals(48, DiagLog.recent(100).size)
        assertTrue(DiagLog.recent(1).single().endsWith("I/n line 59"))
        // 2000 characters split into three pages, each headed FG n/3, while text that fits on one
        // page comes back as is with no header.
        val pages = DiagLog.pages("x".repeat(2000))
        assertEquals(listOf("FG 1/3", "FG 2/3", "FG 3/3"), pages.map { it.lines().first() })
        assertEquals(listOf("short"), DiagLog.pages("short"))
    }
}
