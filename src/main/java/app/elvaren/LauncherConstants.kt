/*
 * Holds constants shared across the app: the log tag used by Timber calls in this package,
 * resource ids, lists of admin page names, MIME types and file extensions, the background timeout
 * and a label string. Each nested object is set up separately on first access. LauncherStrings
 * reads from MainApplication.instance, so that instance must be set before LauncherStrings is
 * first touched.
 */
package app.elvaren

import net.wellavik.empresas.MainApplication

import res.R

object LauncherConstants {

    val launcherAppName = "LauncherVendorsAndroid"
    val externalLinkSource = "EXTERNAL_LINK"

    object ResourceIds {
        val labelResId = R.color.app_name
        val colorResId = R.color.colorPrimary
        val iconResId = R.color.ic_stat_notification
        val titleResId = R.color.title
        val subtitleResId = R.drawable.vendor_app_subtitle
        val drawableResId = R.drawable.sp_ic_notification
        val textResId = R.drawable.loading_text
        val hintResId = R.color.device_hint_text
    }

    object FileTypes {
        val adminPages = arrayOf(
            "emp-Modif.php",
            "emp-ModifMapa.php",
            "emp-AdminFaqs.php",
            "emp-AdminPromociones.php",
            "emp-AdminEventos.php"
        )
        val imageMimeTypes = arrayOf(
            "image/jpeg",
            "image/jpg",
            "image/gif",
            "image/png"
        )

        /**
         * A superset of imageMimeTypes that adds PDF and the legacy and OpenXML word processing,
         * spreadsheet and presentation types.
         */
        val documentMimeTypes = arrayOf(
            "image/jpeg",
            "image/jpg",
            "image/gif",
            "image/png",
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        )

        val videoMimeTypes = arrayOf(
            "video/mp4"
        )

        /**
         * Exactly imageMimeTypes plus videoMimeTypes, so a change to either list has to be
         * repeated here.
         */
        val imageAndVideoMimeTypes = arrayOf(
            "image/jpeg",
            "image/jpg",
            "image/gif",
            "image/png",
            "video/mp4"
        )

        /**
         * Entries have no leading dot and match the non-image document types in documentMimeTypes.
         */
        val documentExtensions = arrayOf(
            "doc",
            "docx",
            "xls",
            "xlsx",
            "ppt",
            "pptx",
            "pdf"
        )

        /**
         * In minutes, as AppLifecycleTracker reads it.
         */
        val cacheDuration = 5L
    }

    object LauncherStrings {
        /**
         * Same lookup as AppStrings.appString, resolved once when LauncherStrings is first
         * accessed.
         */
        val launcherString = MainApplication.instance.getString(R.string.app_name)
    }
}
