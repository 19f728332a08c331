/*
 * Resolves the ServiceHolder from the component's Koin container under the given qualifier, and
 * serves as a lazy initializer for it.
 */
package net.wellavik.empresas.utils

import android.content.ComponentCallbacks

import api.ServiceHolder

import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.Qualifier

class AppV1ServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> Nothing)?
) : () -> Any {
    override operator fun invoke(): Any = callbacks.getKoin().get(ServiceHolder::class, qualifier, function)
}
