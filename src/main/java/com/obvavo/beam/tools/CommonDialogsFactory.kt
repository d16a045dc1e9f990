/*
 * Stateless factory for three MaterialDialog prompts, each shown at once by its method. Actions
 * are passed in as callbacks, except in the settings dialog, which starts its intent itself.
 */
package com.obvavo.beam.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R

class CommonDialogsFactory {


    fun showDisconnectedIntegrationDialog(
        context: Context,
        integrationsNameRes: List<Int>,
        onManageSocialClick: () -> Unit
    ) {
        MaterialDialog(context).show {
            // Each resource id becomes its string on its own line, and the joined text fills the
            // message's format argument.
            val names = integrationsNameRes.joinToString(separator = "\n") { context.getString(it) }
            message(text = context.getString(R.string.integrations_disconnected, names))
            positiveButton(R.string.manage_socials) { onManageSocialClick() }
            negativeButton(R.string.cancel)
        }
    }

    fun showSettingsDialog(activity: Activity) {
        MaterialDialog(activity).show {
            title(R.string.storage_access_denied_title)
            message(R.string.storage_access_denied_info)
            positiveButton(R.string.settings) {
                // Opens this app's system details page, where permissions can be granted. The
                // package URI selects the app, and NEW_TASK starts the page as a new task.
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", activity.packageName, null)
                intent.data = uri
                activity.startActivity(intent)
            }
            negativeButton(R.string.cancel)
        }
    }

    fun showDescriptionInfoDialog(
        context: Context,
        onDismissClick: () -> Unit
    ) {
        MaterialDialog(context).show {
            message(R.string.beam_description_info)
            // Only the positive button runs onDismissClick, and other ways of closing skip it.
            positiveButton(R.string.gotIt) { onDismissClick() }
        }
    }
}
