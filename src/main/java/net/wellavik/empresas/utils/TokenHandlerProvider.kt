package net.wellavik.empresas.utils

import android.content.ComponentCallbacks

import app.elvaren.PushRegistrar

import hg.a_2

class TokenHandlerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: a_2?,
    private val function: (() -> Nothing)?
) : () -> Any {
    /**
     * Resolves PushRegistrar for callbacks with the optional qualifier and parameters. It runs
     * once, through the lazy property.
     */
    override operator fun invoke(): Any =
        sf.a_2.a(callbacks).e(PushRegistrar::class, qualifier, function)
}
