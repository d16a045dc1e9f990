/*
 * Refreshes this object with the current process's state, then treats foreground or visible
 * importance as being in the foreground.
 */
package com.obvavo.beam.extensions

import android.app.ActivityManager.RunningAppProcessInfo
import android.app.ActivityManager.getMyMemoryState

fun RunningAppProcessInfo.isAppInForeground(): Boolean {
	getMyMemoryState(this)
	return importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND || importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE
}
