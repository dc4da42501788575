/*
 * Declares a factory whose create returns a new untyped object.
 */
package validation

interface Validator {
    fun create(): Any
}
