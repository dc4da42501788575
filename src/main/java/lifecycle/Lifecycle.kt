/*
 * Declares three contracts: looking up security objects by algorithm with an optional provider,
 * starting a caller's lifecycle, and components that attach to and detach from that lifecycle.
 */
package lifecycle

import java.security.Provider

/**
 * Gives a security object for an algorithm, from [provider] or, when it is null, the default
 * lookup.
 */
interface ProviderSpi {
    fun getInstance(algorithm: String, provider: Provider?): Any
}

/**
 * The caller's lifecycle, which a component starts.
 */
interface Lifecycle {
    fun onStart()
}

interface LifecycleAware {
    fun attach(lifecycle: Lifecycle)

    fun detach(lifecycle: Lifecycle)
}
