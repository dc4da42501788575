/*
 * Declares a factory whose create returns a new untyped object.
 */
package resolver

interface Resolver {
    fun create(): Any
}
