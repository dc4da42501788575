/*
 * Holds a MessageDigest, which the factory's create returns wrapping SHA-256 for kind 0.
 */
package hashing

import java.security.MessageDigest

class DigestWrapper(val digest: MessageDigest)
