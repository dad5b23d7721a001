/*
 * Tests AppRepository with a real ApiService against TestCatalogue. It checks that the catalogue
 * JSON maps field by field to AppItem, that only apps.php is requested, and that error statuses
 * and non-JSON bodies come back as failed Results rather than thrown exceptions.
 */
package net.jalrenix.yuqiestore.data

import kotlinx.coroutines.runBlocking
import net.jalrenix.yuqiestore.TestCatalogue
import net.jalrenix.yuqiestore.data.model.AppItem
import net.jalrenix.yuqiestore.data.network.ApiService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppRepositoryTest {
    /**
     * getApps is a suspend function, so the test blocks on it.
     */
    private fun fetch() = runBlocking { AppRepository(ApiService.create()).getApps() }

    @Test
    fun mapsTheCatalogueJson() {
        // The second entry has no icon field, so it must map to a null icon.
        val json = """[{"name":"Yuqie Store","apk":"http://h/Yuqie%20Store.apk","size":"12.5","icon":"http://h/y.png"},
            {"name":"2048","apk":"http://h/2048.apk","size":"3"}]"""
        TestCatalogue(200, json).use { catalogue ->
            assertEquals(
                listOf(
                    AppItem("Yuqie Store", "http://h/Yuqie%20Store.apk", "12.5", "http://h/y.png"),
                    AppItem("2048", "http://h/2048.apk", "3", null)
                ),
                fetch().getOrThrow()
            )
            // Fetching the catalogue alone requests no icons.
            assertEquals(listOf("/androidtv/apps.php"), catalogue.paths)
        }
    }

    @Test
    fun httpErrorsAndBadBodiesComeBackAsFailures() {
        for ((status, body) in listOf(500 to "[]", 200 to "<html>not the catalogue</html>")) {
            // The body is the assertion message, so a failure names which case broke.
            TestCatalogue(status, body).use { assertTrue(body, fetch().isFailure) }
        }
    }
}
