/*
 * Enables or disables a menu item and dims its icon.
 */
package com.obvavo.beam.extensions

import android.view.MenuItem

fun MenuItem.setState(enabled: Boolean) {
    isEnabled = enabled
    icon.alpha = if (enabled) 255 else 90
}
