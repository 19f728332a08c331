package com.bravatec.android.lib.android.classes

/**
 * Text and click of a snackbar's action.
 */
class SnackbarAction(val text: String, val onClick: () -> Unit)
