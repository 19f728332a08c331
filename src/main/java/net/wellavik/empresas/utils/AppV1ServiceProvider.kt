package net.wellavik.empresas.utils

import android.content.ComponentCallbacks

import api.ServiceHolder

import hg.a_2

class AppV1ServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: a_2?,
    private val function: (() -> Nothing)?
) : () -> Any {
    /**
     * Resolves ServiceHolder for callbacks with the optional qualifier and parameters. It runs
     * once, through the lazy property.
     */
    override operator fun invoke(): Any = sf.a_2.a(callbacks).e(ServiceHolder::class, qualifier, function)
}
