/*
 * Exercises CompatProviderFactory, whose integer kind selects the class of object that getInstance
 * and create return. getInstance looks security objects up by algorithm and optional provider,
 * attach starts a lifecycle, and createLoader asks a registry for a stream loader. The init
 * methods point media readers at an asset's byte range, and the static helpers turn text into
 * UTF-8 sources and check package signatures.
 */
package security

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import digest.CustomDigest
import hashing.DigestWrapper
import lifecycle.Lifecycle
import loader.ModelLoader
import loader.ModelRegistry
import loader.StreamModel
import loader.StreamModelLoader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.InputStream
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.Mac

@RunWith(RobolectricTestRunner::class)
class CompatProviderFactoryTest {
    @Test
    fun getInstanceGivesTheKindsObjectFromTheAskedProvider() {
        // Each kind is paired with an algorithm and with the class getInstance must return: 9
        // Cipher, 10 KeyFactory, 11 Mac, 0 Signature.
        val kinds = listOf(
            Triple(9, "AES/CBC/PKCS5Padding", Cipher::class.java),
            Triple(10, "RSA", KeyFactory::class.java),
            Triple(11, "HmacSHA256", Mac::class.java),
            Triple(0, "SHA256withRSA", java.security.Signature::class.java)
        )
        for ((kind, algorithm, type) in kinds) {
            val factory = CompatProviderFactory(kind)
            val default = factory.getInstance(algorithm, null)
            assertTrue(algorithm, type.isInstance(default))
            // getProvider is called by reflection because the four classes share no supertype that
            // declares it.
            val provider = type.getMethod("getProvider").invoke(default) as java.security.Provider
            // Asking again with that provider must give an object from the very same provider.
            val named = factory.getInstance(algorithm, provider)
            assertSame(algorithm, provider, type.getMethod("getProvider").invoke(named))
        }
        // An unknown algorithm lets NoSuchAlgorithmException through.
        assertThrows(NoSuchAlgorithmException::class.java) { CompatProviderFactory(10).getInstance("NoSuchAlgorithm", null) }
    }

    @Test
    fun createAttachAndLoaderServeTheCaller() {
        assertTrue(CompatProviderFactory(18).create() is CustomDigest)
        // Kind 0 wraps a SHA-256 MessageDigest.
        assertEquals("SHA-256", (CompatProviderFactory(0).create() as DigestWrapper).digest.algorithm)

        var starts = 0
        // attach starts the lifecycle exactly once, during the call itself.
        CompatProviderFactory(0).attach(object : Lifecycle {
            override fun onStart() {
                starts++
            }
        })
        assertEquals(1, starts)

        val streamLoader = object : ModelLoader {}
        val asked = mutableListOf<Pair<Class<*>, Class<*>>>()
        val registry = object : ModelRegistry {
            // The registry records every lookup and always returns streamLoader.
            override fun loaderFor(model: Class<*>, data: Class<*>): ModelLoader = streamLoader.also { asked.add(model to data) }
        }
        val loader = CompatProviderFactory(0).createLoader(registry) as StreamModelLoader
        // createLoader asks exactly once, for StreamModel to InputStream, and keeps the loader it
        // received.
        assertEquals(listOf<Pair<Class<*>, Class<*>>>(StreamModel::class.java to InputStream::class.java), asked)
        assertSame(streamLoader, loader.loader)
    }

    @Test
    fun mediaReadersTakeTheAssetsSlice() {
        // A 16-byte file, of which the asset descriptor covers only the 5 bytes starting at offset
        // 2.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        val asset = AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 2, 5)
        // The shadows answer only for a source with this exact descriptor, offset and length, so
        // the checks below pass only if the factory hands on the asset's slice.
        val slice = DataSource.toDataSource(asset.fileDescriptor, 2, 5)
        ShadowMediaExtractor.addTrack(slice, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), ByteArray(4))
        ShadowMediaMetadataRetriever.addMetadata(slice, MediaMetadataRetriever.METADATA_KEY_TITLE, "clip")

        val extractor = MediaExtractor()
        CompatProviderFactory(0).initExtractor(extractor, asset)
        assertEquals(1, extractor.trackCount)
        val retriever = MediaMetadataRetriever()
        CompatProviderFactory(0).initRetriever(retriever, asset)
        assertEquals("clip", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
        // A path string as the source is not an AssetFileDescriptor, and the cast fails.
        assertThrows(ClassCastException::class.java) { CompatProviderFactory(0).initExtractor(MediaExtractor(), file.path) }
    }

    @Test
    fun fromStringGivesTheUtf8Bytes() {
        // é takes two bytes in UTF-8, so this check tells UTF-8 apart from a single-byte charset.
        assertArrayEquals("héllo".toByteArray(Charsets.UTF_8), CompatProviderFactory.fromString("héllo", true).bytes)
    }

    @Test
    fun onlyASingleKnownSignatureIsTrusted() {
        // Builds a package whose deprecated signatures array holds one signature per string.
        fun signed(name: String, vararg certificates: String) = PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo()
            @Suppress("DEPRECATION")
            signatures = certificates.map { Signature(it.toByteArray()) }.toTypedArray()
        }
        val unsigned = PackageInfo().apply { packageName = "com.example.app" }
        // Refused are: no package, no signature array, an empty array, two signatures, a single
        // signature that is not known, and that same signature under another package name.
        val refused = listOf(null, unsigned, signed("com.example.app"), signed("com.example.app", "a1", "b2"),
            signed("com.example.app", "a1"), signed("com.android.vending", "a1"))
        for (packageInfo in refused) assertFalse(CompatProviderFactory.isTrustedPackage(packageInfo))

        val spec = SignatureSpec("a1".toByteArray())
        // matchSignature returns the same spec instance that equals the single certificate,
        // skipping specs that do not.
        assertSame(spec, CompatProviderFactory.matchSignature(signed("com.example.app", "a1"), SignatureSpec(ByteArray(1)), spec))
        // With the certificate listed twice there are two signatures, and nothing matches.
        assertEquals(null, CompatProviderFactory.matchSignature(signed("com.example.app", "a1", "a1"), spec))
    }
}
