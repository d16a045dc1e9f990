/*
 * Shows MaterialDialog prompts: button choices exposed as a Single, a non-cancelable loader with
 * text, and a themed error dialog.
 */
package com.obvavo.beam.extensions

import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.obvavo.beam.R
import com.obvavo.beam.repositories.UserActionCancelledException
import io.reactivex.Single

/**
 * Resolves the resources with the dialog's context; a null negative resource means no negative
 * button.
 */
fun MaterialDialog.showWithRxButtons(@StringRes positiveText: Int, @StringRes negativeText: Int? = null): Single<Boolean> {
    return showWithRxButtons(context.getString(positiveText), negativeText?.let { context.getString(it) })
}


fun MaterialDialog.showWithRxButtons(positiveText: String, negativeText: String? = null): Single<Boolean> {
    // The dialog is shown inside create, so it appears on each subscription; positive emits true,
    // negative false, and cancelling emits UserActionCancelledException through tryOnError.
    return Single.create { emitter ->
        onCancel { emitter.tryOnError(UserActionCancelledException()) }
        positiveButton(text = positiveText) { emitter.onSuccess(true) }
        negativeText?.let { negativeButton(text = it) { emitter.onSuccess(false) } }

        show()
    }
}

fun MaterialDialog.showLoader(@StringRes titleText: Int? = null, @StringRes messageText: Int? = null): MaterialDialog {
    customView(R.layout.view_loader_with_text)
    titleText?.let { title(it) }
    // The user cannot dismiss the loader, so the caller must dismiss the returned dialog.
    cancelable(false)
    show()
    // Without messageText the loader falls back to the please-wait string.
    getCustomView().findViewById<TextView>(R.id.loaderText).setText(messageText ?: R.string.please_wait)

    return this
}

fun MaterialDialog.showError(messageText: String, onOk: (() -> Unit)? = null): MaterialDialog {
    // Builds and returns a new dialog with the error theme; the receiver only supplies its
    // context.
    val dialog = MaterialDialog(
        ContextThemeWrapper(context, R.style.AppTheme_ErrorDialog)
    ).apply {
        message(text = messageText)
        title(R.string.error)
        positiveButton(R.string.ok) { onOk?.invoke() }
    }

    dialog.show()

    return dialog
}
