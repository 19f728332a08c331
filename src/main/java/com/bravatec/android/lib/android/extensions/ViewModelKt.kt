/*
 * Provides lazy ViewModel delegates that fetch an instance under a caller-supplied key, so one
 * store can hold several instances of a class. Owner, factory and key are resolved only on first
 * read; fragment variants try the given factory, then the owner's default, then the fragment's
 * own.
 */
package com.bravatec.android.lib.android.extensions

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Scopes the keyed instance to the host activity, so fragments passing the same key share one
 * instance.
 */
inline fun <reified VM : ViewModel> Fragment.activityViewModelsByKey(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null,
    noinline keyProducer: () -> String
): Lazy<VM> {
    return viewModelsByKey(
        ownerProducer = { requireActivity() },
        factoryProducer = factoryProducer,
        keyProducer = keyProducer
    )
}

inline fun <reified VM : ViewModel> Fragment.viewModelsByKey(
    noinline ownerProducer: () -> ViewModelStoreOwner = { this },
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null,
    noinline keyProducer: () -> String
): Lazy<VM> {
    return lazy {
        val owner = ownerProducer()
        // With no factoryProducer and the activity as owner, the activity's default factory is
        // used rather than the fragment's.
        val factory = factoryProducer?.invoke()
            ?: (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: defaultViewModelProviderFactory
        // keyProducer runs only when the lazy is first read, so it may use state set after
        // construction, such as arguments. The key names the instance in the owner's store.
        ViewModelProvider(owner.viewModelStore, factory).get(keyProducer(), VM::class.java)
    }
}

inline fun <reified VM : ViewModel> ComponentActivity.viewModelsByKey(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null,
    noinline keyProducer: () -> String
): Lazy<VM> = lazy {
    ViewModelProvider(viewModelStore, factoryProducer?.invoke() ?: defaultViewModelProviderFactory).get(keyProducer(), VM::class.java)
}
