package net.wellavik.empresas.utils

import android.content.ComponentCallbacks

import hg.a_2

import pushevents.PushRepository

class RepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: a_2?,
    private val function: (() -> Nothing)?
) : () -> Any {
    /**
     * Resolves PushRepository for callbacks with the optional qualifier and parameters. It runs
     * once, through the lazy property.
     */
    override operator fun invoke(): Any = sf.a_2.a(callbacks).e(PushRepository::class, qualifier, function)
}
