package com.bravatec.android.lib.android.extensions

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.MutableCreationExtras

inline fun <reified VM : ViewModel> Fragment.activityViewModelsByKey(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null,
    noinline keyProducer: () -> String
): Lazy<VM> {
    // Scoped to the host activity, so fragments of that activity share the instance.
    // requireActivity throws if the fragment is detached on first access.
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
    return viewModels(
        ownerProducer = ownerProducer,
        extrasProducer = {
            MutableCreationExtras().also {
                // keyProducer runs only when the lazy is first read, so it may use state set after
                // construction, such as arguments.
                it.set(ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY, keyProducer())
            }
        },
        factoryProducer = factoryProducer
    )
}

inline fun <reified VM : ViewModel> ComponentActivity.viewModelsByKey(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null,
    noinline keyProducer: () -> String
): Lazy<VM> = viewModels(
    extrasProducer = {
        MutableCreationExtras().also {
            it.set(ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY, keyProducer())
        }
    },
    factoryProducer = factoryProducer
)
