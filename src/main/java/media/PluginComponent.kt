/*
 * Declares how a component points a MediaExtractor or a MediaMetadataRetriever at an untyped
 * source; only the extractor setup may throw IOException.
 */
package media

import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import java.io.IOException

/**
 * Points media readers at a source.
 */
interface PluginComponent {
    @Throws(IOException::class)
    fun initExtractor(mediaExtractor: MediaExtractor, source: Any?)

    fun initRetriever(mediaMetadataRetriever: MediaMetadataRetriever, source: Any?)
}
