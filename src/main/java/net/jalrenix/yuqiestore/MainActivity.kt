/*
 * Shows the app catalogue as an adaptive grid of cards. produceState holds null until
 * AppRepository.getApps returns a Result, so the screen stays blank while the request runs. The
 * Result is then folded into either the grid or a line of white text. The repository and
 * ApiService are built inside the producer, so each new activity fetches again.
 */
package net.jalrenix.yuqiestore

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import net.jalrenix.yuqiestore.data.AppRepository
import net.jalrenix.yuqiestore.data.model.AppItem
import net.jalrenix.yuqiestore.data.network.ApiService
import net.jalrenix.yuqiestore.ui.components.AppCard

/**
 * Fetches the catalogue once and shows each app as a card; selecting a card hands its APK URL
 * to the system. A failed fetch shows its message instead.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The producer coroutine is launched when this state first enters composition, and its
            // single assignment is the only update the state ever gets.
            val result by produceState<Result<List<AppItem>>?>(null) {
                value = AppRepository(ApiService.create()).getApps()
            }
            // A null result means the fetch is still running, so the safe call draws nothing until
            // it finishes.
            result?.fold(
                onSuccess = { apps ->
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(140.dp),
                        contentPadding = PaddingValues(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Items are laid out by list position, and each click lambda captures its
                        // own app. Uri.parse keeps the URL as given, so an escape such as %20
                        // reaches the intent unchanged.
                        items(apps) { app ->
                            AppCard(app, onClick = {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.apkUrl)))
                            })
                        }
                    }
                },
                onFailure = { Text(it.message ?: it.toString(), color = Color.White) }
            )
        }
    }
}
