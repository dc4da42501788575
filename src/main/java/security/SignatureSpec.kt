/*
 * Compares signing certificates by their byte content and keeps hashCode consistent with that.
 * Because equals checks only for SignatureSpec, a SignatureHash equals a plain spec that has the
 * same bytes.
 */
package security

/**
 * A signing certificate; two specs are equal when their certificate bytes are.
 */
open class SignatureSpec(private val certificate: ByteArray) {
    override fun equals(other: Any?): Boolean =
        other is SignatureSpec && certificate.contentEquals(other.certificate)

    override fun hashCode(): Int = certificate.contentHashCode()
}

/**
 * The certificate that a package is signed with, to be matched against the known specs.
 */
class SignatureHash(certificate: ByteArray) : SignatureSpec(certificate)
