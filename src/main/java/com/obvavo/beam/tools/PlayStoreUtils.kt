package com.obvavo.beam.tools

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

object PlayStoreUtils {

    /**
     * Opens the app's page in the Play Store app, or in the browser when the store is missing.
     */
    fun open(context: Context, packageName: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    fun openBeamApp(context: Context) = open(context, context.packageName)

    /**
     * Opens the system settings screen of the app, where a disabled app can be enabled again.
     */
    fun openSettings(context: Context, packageName: String) {
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
    }

    fun checkAppStatus(context: Context, packageName: String): ApplicationStatus = try {
        if (context.packageManager.getApplicationInfo(packageName, 0).enabled) ApplicationStatus.INSTALLED
        else ApplicationStatus.DISABLED
    } catch (e: PackageManager.NameNotFoundException) {
        ApplicationStatus.NOT_INSTALLED
    }
}
