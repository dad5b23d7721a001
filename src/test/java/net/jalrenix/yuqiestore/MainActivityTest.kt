/*
 * Drives MainActivity under Robolectric against a local TestCatalogue and reads the screen through
 * its semantics tree. One test checks the cards, the requests made and the intent a click starts.
 * The other checks that a server error is shown as text.
 */
package net.jalrenix.yuqiestore

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun showsACardPerAppAndOpensItsApk() {
        val json = """[{"name":"Yuqie Store","apk":"http://h/Yuqie%20Store-v1.2.apk","size":"12.5"},
            {"name":"2048","apk":"http://h/2048.apk","size":"3"}]"""
        TestCatalogue(200, json).use { catalogue ->
            val activity = launchMainActivity { nodes ->
                nodes.any { "3 MB" in it.texts() } && "/androidtv/icon/yuqie.png" in catalogue.paths
            }
            // Cards are the clickable nodes. Their texts come from the merged tree, so each card
            // lists its name and size, and a size of "12.5" shows as "12.5 MB".
            val cards = activity.semanticsNodes().filter { SemanticsActions.OnClick in it.config }
            assertEquals(listOf(listOf("Yuqie Store", "12.5 MB"), listOf("2048", "3 MB")), cards.map { it.texts() })
            // Only the word "Yuqie" asks for an icon; "2048" has none and shows the banner.
            assertEquals(listOf("/androidtv/apps.php", "/androidtv/icon/yuqie.png"), catalogue.paths)
            assertEquals(listOf("Banner"), cards[1].config[SemanticsProperties.ContentDescription])

            // Invoking the OnClick action runs the card's lambda directly. Robolectric records the
            // started intent instead of opening it.
            cards[0].config[SemanticsActions.OnClick].action!!()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals("http://h/Yuqie%20Store-v1.2.apk", started.dataString)
        }
    }

    @Test
    fun showsWhyTheCatalogueFailed() {
        TestCatalogue(500, "").use {
            // A failed load shows nothing until the error text appears, so the wait is for any
            // text at all.
            val activity = launchMainActivity { nodes -> nodes.any { it.texts().isNotEmpty() } }
            // The failure message must contain the HTTP status, here 500.
            assertTrue(activity.semanticsNodes().flatMap { it.texts() }.any { "HTTP 500" in it })
        }
    }
}
