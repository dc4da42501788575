// Stand-in for androidx.core's FileProvider (served only from Google's repository, which is not
// reached here): maps a file under a root that the provider's FILE_PROVIDER_PATHS meta-data
// configures to content://<authority>/<root name>/<relative path>.
package androidx.core.content

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import org.xmlpull.v1.XmlPullParser
import java.io.File

open class FileProvider {
    companion object {
        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val parser = context.packageManager
                .resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?.loadXmlMetaData(context.packageManager, "android.support.FILE_PROVIDER_PATHS")
                ?: throw IllegalArgumentException("No FILE_PROVIDER_PATHS meta-data for $authority")
            val path = file.canonicalPath
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                // Only files-path and cache-path entries count here, and the first root that
                // contains the file wins. androidx's FileProvider also maps external and root
                // paths, and it picks the most specific root.
                val base = when (parser.name) {
                    "files-path" -> context.filesDir
                    "cache-path" -> context.cacheDir
                    else -> continue
                }
                val root = File(base, parser.getAttributeValue(null, "path") ?: "").canonicalPath
                if (!path.startsWith("$root/")) continue
                return path.removePrefix("$root/").split('/').fold(
                    Uri.Builder().scheme("content").authority(authority)
                        .appendPath(parser.getAttributeValue(null, "name"))
                ) { builder, segment -> builder.appendPath(segment) }.build()
            }
            throw IllegalArgumentException("Failed to find configured root that contains $path")
        }
    }
}
