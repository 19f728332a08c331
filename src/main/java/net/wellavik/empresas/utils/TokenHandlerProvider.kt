/*
 * Fetches the PushRegistrar from the component's Koin container each time it is invoked, passing
 * the optional qualifier, so the lookup can wait until a token arrives.
 */
package net.wellavik.empresas.utils

import android.content.ComponentCallbacks

import app.elvaren.PushRegistrar

import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.Qualifier

class TokenHandlerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> Nothing)?
) : () -> Any {
    override operator fun invoke(): Any =
        callbacks.getKoin().get(PushRegistrar::class, qualifier, function)
}
