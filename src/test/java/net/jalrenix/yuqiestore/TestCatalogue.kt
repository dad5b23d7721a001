/*
 * Holds the helpers the tests share: a local HTTP catalogue, readers for the Compose semantics
 * tree and an activity launcher. Each test creates a TestCatalogue before fetching, which sets
 * yuqiestore.base_url to its port, and closes it with use. launchMainActivity pumps the main
 * looper while the request runs on other threads. semanticsNodes and texts let callers inspect
 * what was drawn.
 */
package net.jalrenix.yuqiestore

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The catalogue server for the tests, on 127.0.0.1: apps.php answers [status] with [body], any
 * other path 404. It records each path asked for and points yuqiestore.base_url at itself.
 */
class TestCatalogue(status: Int, body: String) : AutoCloseable {
    /**
     * Requests are handled on the server's threads while the test reads on its own, so the list
     * must tolerate concurrent access.
     */
    val paths = CopyOnWriteArrayList<String>()
    /**
     * Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            paths += path
            val bytes = body.toByteArray()
            // Every path gets the same body, and only apps.php uses the given status. An empty
            // body gives length 0, which HttpServer treats as chunked, and closing the stream ends
            // it.
            exchange.sendResponseHeaders(if (path == "/androidtv/apps.php") status else 404, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // The port is known only after binding. The trailing slash makes paths such as
        // androidtv/apps.php resolve under it.
        System.setProperty("yuqiestore.base_url", "http://127.0.0.1:${server.address.port}/")
    }

    /**
     * A delay of 0 stops the server at once without waiting for open exchanges.
     */
    override fun close() = server.stop(0)
}

/** The screen's semantics nodes, read from the Compose view that setContent put in place. */
fun Activity.semanticsNodes(): List<SemanticsNode> {
    // setContent places a ComposeView as the content frame's first child, and that view's first
    // child is the Compose root that implements ViewRootForTest.
    val composeView = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    // true asks for the merged tree, so text inside a clickable card is reported on the card's
    // node.
    return (composeView.getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(true)
}

/**
 * Nodes without text give an empty list.
 */
fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

/** Launches MainActivity and runs its main looper until [loaded] holds, for 20 s at most. */
fun launchMainActivity(loaded: (List<SemanticsNode>) -> Boolean): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Twenty seconds in nanoseconds.
    val deadline = System.nanoTime() + 20_000_000_000
    // The condition is checked before any idling, so a screen that is already loaded returns at
    // once. A timeout still returns the activity and leaves the failure to the caller's
    // assertions.
    while (!loaded(activity.semanticsNodes()) && System.nanoTime() < deadline) {
        // idleFor advances Robolectric's clock and runs the main-looper tasks that fall due, such
        // as the fetch's result. The real sleep gives the network threads time to respond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
    return activity
}
