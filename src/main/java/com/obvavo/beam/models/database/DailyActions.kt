/*
 * Parcelable, keyed record of a date range held as strings, with a list of action strings.
 */
package com.obvavo.beam.models.database

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DailyActions(
	var key: String = "",
	var startDate: String = "",
	var endDate: String = "",
	var actions: List<String> = listOf()
) : Parcelable
