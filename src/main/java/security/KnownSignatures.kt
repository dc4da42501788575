/*
 * Holds the fixed array of signing certificates that package trust checks compare against, exposed
 * to Java as a plain static field.
 */
package security

/**
 * The certificates of trusted packages. Their real bytes are not part of this project: the one
 * entry is a placeholder, an empty certificate, which matches no real signature, so the trust
 * check refuses every package until the real certificates stand here.
 */
object KnownSignatures {
    @JvmField
    val ALL: Array<SignatureSpec> = arrayOf(SignatureSpec(ByteArray(0)))
}
