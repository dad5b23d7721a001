/*
 * Renders one fixed-size 140×180 dp app card showing an icon, the app name and its size, and
 * reports clicks through onClick. The card keeps its own focus flag so D-pad focus changes its
 * colour and border. The icon is picked from the apkUrl: getFirstWord pulls the first word of the
 * file name, IconFromFirstWord turns it into a remote icon URL loaded with Coil, and a blank word
 * falls back to the local banner drawn by BannerLocal.
 */
package net.jalrenix.yuqiestore.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.SubcomposeAsyncImage

import net.jalrenix.yuqiestore.R
import net.jalrenix.yuqiestore.data.model.AppItem
import net.jalrenix.yuqiestore.data.network.ApiService

/**
 * Kartu aplikasi individual (D-pad friendly)
 *
 * Menampilkan:
 * 1. Icon aplikasi dari URL (dengan Coil)
 * 2. Nama aplikasi
 * 3. Ukuran aplikasi
 */
@Composable
fun AppCard(
    app: AppItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remember firstWord agar tidak dihitung ulang setiap recomposition
    val firstWord = remember(app.apkUrl) { getFirstWord(app.apkUrl) }
    
    // State untuk focus detection (D-pad support)
    var isFocused by remember { mutableStateOf(false) }

    // onFocusChanged sits before clickable in the chain so it observes the focus target that
    // clickable adds. The flag it sets switches the container to purple and the border from 0 dp
    // transparent to 2 dp white.
    Card(
        modifier = modifier
            .width(140.dp)
            .height(180.dp)
            .onFocusChanged { isFocused = it.isFocused }
            .clickable {
                // Langsung panggil onClick (D-pad focus tetap terdeteksi)
                onClick()
            },
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isFocused)
                Color(0xFF6200EE)
            else
                Color(0xFF2C2C2C)
        ),
        border = BorderStroke(
            width = if (isFocused) 2.dp else 0.dp,
            color = if (isFocused) Color.White else Color.Transparent
        )
    ) {
        // SpaceBetween pins the icon box to the top and the text block to the bottom of the 164 dp
        // left inside the 8 dp padding.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // Icon aplikasi dari URL atau banner local
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp)
                    .padding(4.dp),
                contentAlignment = Alignment.Center
            ) {
                // firstWord is remembered per apkUrl, so the parsing runs again only when the URL
                // changes, not on every focus-driven recomposition.
                IconFromFirstWord(firstWord)
            }

            // Nama dan ukuran aplikasi
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // Long names wrap to at most two lines and end in an ellipsis, keeping the card
                // height fixed.
                Text(
                    text = app.name,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                Spacer(modifier = Modifier.height(2.dp))
                // The size value is shown as stored with " MB" appended, with no unit conversion.
                Text(
                    text = "${app.size} MB",
                    color = Color.Gray,
                    fontSize = 10.sp
                )
            }
        }
    }
}

/**
 * A blank word shows the local banner. Otherwise the word is lowercased and appended directly
 * after BASE_URL, so "Kodi" requests BASE_URL + "androidtv/icon/kodi.png". BASE_URL therefore
 * needs a trailing slash.
 */
@Composable
private fun IconFromFirstWord(firstWord: String) {
    if (firstWord.isBlank()) {
        BannerLocal()
        return
    }

    val lower = firstWord.lowercase()
    val iconUrl = "${ApiService.BASE_URL}androidtv/icon/$lower.png"

    SubcomposeAsyncImage(
        model = iconUrl,
        contentDescription = "App Icon",
        modifier = Modifier.fillMaxSize(),
        loading = ComposableSingletons.loadingContent,
        error = ComposableSingletons.errorContent,
        contentScale = ContentScale.Fit
    )
}

/**
 * Crop scales the banner to cover the whole box and clips whatever overflows, unlike the Fit used
 * for remote icons.
 */
@Composable
internal fun BannerLocal() {
    Image(
        painter = painterResource(id = R.drawable.banner),
        contentDescription = "Banner",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}

/**
 * Ambil kata pertama dari nama file di apkUrl (tanpa .apk, ganti %20 dengan spasi, dst)
 */
private fun getFirstWord(apkUrl: String): String {
    // Any exception yields "", which makes the card show the banner.
    return try {
        // Only %20, %28 and %29 are decoded; other percent escapes stay in the name. With no
        // slash, the whole string is used.
        val fileName = apkUrl.substringAfterLast("/")
            .removeSuffix(".apk")
            .replace("%20", " ")
            .replace("%28", "(")
            .replace("%29", ")")
        // Whitespace, hyphens, underscores and digits all split words. "Smart%20TV-Player_2.apk"
        // becomes "Smart TV-Player_2", then ["Smart","TV","Player","",""], and the first non-blank
        // part, "Smart", is returned. Empty parts from leading digits are skipped.
        val parts = fileName.split("[\\s\\-_0-9]".toRegex())
        parts.firstOrNull { it.isNotBlank() }?.trim() ?: ""
    } catch (e: Exception) {
        ""
    }
}
