package app.elvaren

import net.wellavik.empresas.MainApplication

import res.R

object AppStrings {
    /**
     * Resolved on first access, so MainApplication.application must already be set.
     */
    val appString = MainApplication.application.getString(R.string.app_name)
}
