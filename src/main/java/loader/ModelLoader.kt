/*
 * Declares loaders and a registry that gives them out by model class and data class. A registrar
 * builds a loader from that registry, and StreamModelLoader keeps the loader it received plus an
 * integer kind.
 */
package loader

interface ModelLoader

/**
 * The caller's registry of loaders, by model class and data class.
 */
interface ModelRegistry {
    fun loaderFor(model: Class<*>, data: Class<*>): ModelLoader
}

interface ModelLoaderRegistrar {
    fun createLoader(modelRegistry: ModelRegistry): ModelLoader
}

interface StreamModel

/**
 * Loads stream models through the [loader] that the registry gave.
 */
class StreamModelLoader(val loader: ModelLoader, val kind: Int) : ModelLoader
