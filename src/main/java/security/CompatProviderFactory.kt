/*
 * Implements several unrelated interfaces, and the kind value fixed at construction chooses what
 * getInstance and create return. getInstance looks up a Cipher, KeyFactory, Mac or Signature
 * through the standard JCA factories, using the given Provider only when it is non-null, and
 * create returns either a CustomDigest or a DigestWrapper around SHA-256. Other members pass an
 * AssetFileDescriptor's region to Android media readers, register a stream loader and start a
 * lifecycle on attach. The companion's static helpers turn text into a ByteSource and check a
 * package's single signing certificate, with isTrustedPackage choosing which KnownSignatures
 * entries matchSignature compares.
 */
package security

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.util.Log
import bytes.ByteSource
import bytes.Utf8Buffer
import codec.StreamCodec
import digest.CustomDigest
import hashing.DigestWrapper
import lifecycle.Lifecycle
import lifecycle.LifecycleAware
import lifecycle.ProviderSpi
import loader.ModelLoader
import loader.ModelLoaderRegistrar
import loader.ModelRegistry
import loader.StreamModel
import loader.StreamModelLoader
import media.PluginComponent
import resolver.Resolver
import sources.SourceFactory
import validation.Validator
import java.io.IOException
import java.io.InputStream
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException

/**
 * Only the values 9, 10, 11 and 18 are tested; in getInstance any other kind gives a Signature,
 * and in create any kind except 18 gives a DigestWrapper.
 */
class CompatProviderFactory(@JvmField val kind: Int) : ProviderSpi, StreamCodec, Validator, ModelLoaderRegistrar, Resolver, PluginComponent, LifecycleAware {

    /**
     * Empty, so detaching does not undo the onStart that attach triggers.
     */
    override fun detach(lifecycle: Lifecycle) {
    }

    /**
     * With kind 11, "HmacSHA256" and a null provider, getInstance returns
     * Mac.getInstance("HmacSHA256"); an algorithm that no provider supports throws
     * NoSuchAlgorithmException.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstance(algorithm: String, provider: Provider?): Any {
        return when (kind) {
            9 -> if (provider == null) Cipher.getInstance(algorithm) else Cipher.getInstance(algorithm, provider)
            10 -> if (provider == null) KeyFactory.getInstance(algorithm) else KeyFactory.getInstance(algorithm, provider)
            11 -> if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(algorithm, provider)
            else -> if (provider == null) java.security.Signature.getInstance(algorithm)
                    else java.security.Signature.getInstance(algorithm, provider)
        }
    }

    /**
     * The bytes and value are ignored, so nothing is fed into the digest.
     */
    override fun update(bytes: ByteArray, value: Any?, digest: MessageDigest) {
    }

    override fun create(): Any {
        return when (kind) {
            18 -> CustomDigest()
            else -> {
                try {
                    // A failed lookup is rethrown unchecked, so create declares no checked
                    // exception.
                    DigestWrapper(MessageDigest.getInstance("SHA-256"))
                } catch (noSuchAlgorithmException: NoSuchAlgorithmException) {
                    throw RuntimeException(noSuchAlgorithmException)
                }
            }
        }
    }

    override fun attach(lifecycle: Lifecycle) {
        // The lifecycle is started as soon as it is attached.
        lifecycle.onStart()
    }

    override fun createLoader(modelRegistry: ModelRegistry): ModelLoader {
        return StreamModelLoader(modelRegistry.loaderFor(StreamModel::class.java, InputStream::class.java), 1)
    }

    @Throws(IOException::class)
    override fun initExtractor(mediaExtractor: MediaExtractor, source: Any?) {
        // The cast has no check, so any other source type fails here; offset and length limit
        // reading to the asset's own region of the shared file.
        val assetFileDescriptor = source as AssetFileDescriptor
        mediaExtractor.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.length)
    }

    override fun initRetriever(mediaMetadataRetriever: MediaMetadataRetriever, source: Any?) {
        val assetFileDescriptor = source as AssetFileDescriptor
        // Same region handling as initExtractor, here for metadata reads.
        mediaMetadataRetriever.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.length)
    }

    companion object {
        @JvmField
        var instance: CompatProviderFactory? = null

        @JvmStatic
        fun fromString(text: String, flag: Boolean): ByteSource {
            // The text is written into the buffer first; flag is passed through to
            // SourceFactory.parse unchanged.
            val buffer = Utf8Buffer()
            buffer.writeString(text)
            return SourceFactory.parse(buffer, flag)
        }

        @JvmStatic
        fun matchSignature(packageInfo: PackageInfo, vararg signatureSpecArray: SignatureSpec): SignatureSpec? {
            // Null signatures give null straight away.
            val signatures = packageInfo.signatures ?: return null
            // Any count other than exactly one gives null.
            if (signatures.size != 1) {
                Log.w("GoogleSignatureVerifier", "Package has more than one signature.")
                return null
            }
            // The first spec that equals the certificate's hash is returned, so the order of the
            // arguments decides which match wins.
            val signature = SignatureHash(signatures[0].toByteArray())
            for (n in signatureSpecArray.indices) {
                if (!signatureSpecArray[n].equals(signature)) continue
                return signatureSpecArray[n]
            }
            return null
        }

        @JvmStatic
        fun isTrustedPackage(packageInfo: PackageInfo?): Boolean {
            if (packageInfo == null) {
                return false
            }
            val checkAll: Boolean
            // Only these two package names get the system-flag check; every other package is
            // compared with all known signatures.
            if ("com.android.vending" == packageInfo.packageName || "com.google.android.gms" == packageInfo.packageName) {
                val applicationInfo = packageInfo.applicationInfo
                // A system app, updated or not, is checked against all; other installs only against the first known signature
                checkAll = applicationInfo != null && (applicationInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
            } else {
                checkAll = true
            }
            var signature: SignatureSpec? = null
            // With no signatures, signature stays null and the package is reported as untrusted.
            if (packageInfo.signatures != null) {
                // For example, one of the two named packages installed without a system flag is
                // compared only with KnownSignatures.ALL[0].
                signature = if (checkAll) matchSignature(packageInfo, *KnownSignatures.ALL) else matchSignature(packageInfo, KnownSignatures.ALL[0])
            }
            return signature != null
        }
    }
}
