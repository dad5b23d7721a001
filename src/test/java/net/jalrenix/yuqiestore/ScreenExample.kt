/*
 * Runs under a 960×540 dp television configuration with native graphics, so the decor view really
 * draws into a bitmap. The wait condition counts consecutive identical reads of the screen's
 * texts.
 */
package net.jalrenix.yuqiestore

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the host's part in starting the app here (see the README). It launches
 * MainActivity against the catalogue at -Dyuqiestore.base_url, lets it load, prints the texts on
 * the screen and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-television")
class ScreenExample {
    @Test
    fun showTheScreen() {
        var texts = listOf<String>()
        var steady = 0
        // Loaded once the texts have stayed the same for a second.
        val activity = launchMainActivity { nodes ->
            val now = nodes.flatMap { it.texts() }
            // Each check follows about 100 ms of looper time plus a 10 ms sleep, so ten equal
            // reads make the second. An empty screen or any change resets the count to 0.
            steady = if (now.isNotEmpty() && now == texts) steady + 1 else 0
            texts = now
            // If the texts never settle, launchMainActivity stops after 20 s, and texts holds the
            // last read.
            steady >= 10
        }
        texts.forEach(::println)
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is resolved against the working directory, and the target directory must
        // already exist for the stream to open.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved as target/screen.png")
    }
}
