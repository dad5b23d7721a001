package net.jalrenix.yuqiestore.ui.components

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

// Slot content for SubcomposeAsyncImage: the local banner is shown on error and while loading.
internal object ComposableSingletons {
  /**
   * Kept as object vals so each slot lambda is one shared instance across recompositions.
   */
  val errorContent: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) = { BannerLocal() }

  val loadingContent: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) = { BannerLocal() }
}
