package app.elvaren

import net.wellavik.empresas.MainApplication

import res.R

object AppStrings {
    /**
     * Resolved on first access, so MainApplication.instance must already be set.
     */
    val appString = MainApplication.instance.getString(R.string.app_name)
}
