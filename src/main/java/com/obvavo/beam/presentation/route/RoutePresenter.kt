package com.obvavo.beam.presentation.route

import android.net.Uri

/**
 * False both when the parameter is absent and when its value is empty.
 */
fun Uri.hasNonEmptyQueryParameter(parameterName: String): Boolean {
    val value = getQueryParameter(parameterName)
    return !(value == null || value.isEmpty())
}

/**
 * True even for a parameter with no value, such as "a" in "?a".
 */
fun Uri.hasQueryParameter(parameterName: String): Boolean {
    return queryParameterNames.contains(parameterName)
}
