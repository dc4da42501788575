/*
 * Declares an empty class, which the factory's create returns for kind 18.
 */
package digest

class CustomDigest
