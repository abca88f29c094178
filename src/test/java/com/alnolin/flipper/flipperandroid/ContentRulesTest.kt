/*
 * Checks three rules of content serving without sending any requests: the language fallback list
 * for a content path, keeping extra-content paths inside their base, and parsing HTTP Range
 * headers.
 */
package com.alnolin.flipper.flipperandroid

import com.alnolin.flipper.flipperandroid.content.ContentHandler
import com.alnolin.flipper.flipperandroid.server.RangeNotSatisfiable
import com.alnolin.flipper.flipperandroid.server.parseRangeHeader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentRulesTest {
    @Test
    fun relativePathsFallBackToTheDefaultLanguage() {
        // A language other than the default yields its own path first and then the default's. The
        // default language yields one path, and a path with no language segment comes back
        // unchanged.
        assertEquals(listOf("fr-FR/unit/a.json", "en-US/unit/a.json"), ContentHandler.getRelativePaths("/content/fr-FR/unit/a.json", "en-US"))
        assertEquals(listOf("en-US/unit/a.json"), ContentHandler.getRelativePaths("/content/en-US/unit/a.json", "en-US"))
        assertEquals(listOf("unit/a.json"), ContentHandler.getRelativePaths("/content/unit/a.json", "en-US"))
    }

    @Test
    fun extraContentPathsStayInsideExtraContent() {
        val context = RuntimeEnvironment.getApplication()
        // tmp/x/../../a climbs back only as far as the base, so it is allowed and resolves to a
        // file named a.
        assertEquals("a", ContentHandler.getExtraContentPath(context, listOf("tmp", "x", "..", "..", "a")).normalize().name)
        assertThrows(IllegalArgumentException::class.java) { ContentHandler.getExtraContentPath(context, "../escape") }
        // A path that leaves the base and enters a neighbouring directory is refused as well.
        assertThrows(IllegalArgumentException::class.java) { ContentHandler.getExtraContentPath(context, listOf("..", "extra_content2", "a")) }
    }

    @Test
    fun rangeHeadersAreParsedOrRefused() {
        // A missing side comes back as null: the start in the suffix form bytes=-5, and the end in
        // the open form bytes=7-.
        assertEquals(Pair(2L, 5L), parseRangeHeader("bytes=2-5"))
        assertEquals(Pair(null, 5L), parseRangeHeader("bytes=-5"))
        assertEquals(Pair(7L, null), parseRangeHeader("bytes=7-"))
        // Units other than bytes and lists of several ranges both throw RangeNotSatisfiable.
        assertThrows(RangeNotSatisfiable::class.java) { parseRangeHeader("items=0-1") }
        assertThrows(RangeNotSatisfiable::class.java) { parseRangeHeader("bytes=0-1,4-5") }
    }
}
