/*
 * Pins down PlayLink.parse. Scheme, query key and value match in any case, spaces and a trailing
 * slash are dropped, and play defaults to true. A null link, another scheme or an empty key give
 * null.
 */
package dev.alvato.tv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PlayLinkTest {
    @Test
    fun parsesKeyAndAutoplay() {
        assertEquals(PlayLink.Target("123", true), PlayLink.parse(" ALVATO://play/123/ "))
        assertEquals(PlayLink.Target("9", false), PlayLink.parse("alvato://play/9?x=1&PLAY=False"))
        assertEquals(PlayLink.Target("9", true), PlayLink.parse("alvato://play/9?play=1"))
    }

    @Test
    fun rejectsOtherLinks() {
        assertNull(PlayLink.parse(null))
        assertNull(PlayLink.parse("https://play/1"))
        assertNull(PlayLink.parse("alvato://play/?play=0"))
    }
}
