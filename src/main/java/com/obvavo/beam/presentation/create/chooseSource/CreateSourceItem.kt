/*
 * One source row held as resource ids. active defaults to true; the presenter sets it false for
 * the Etsy row when no account is logged in.
 */
package com.obvavo.beam.presentation.create.chooseSource

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class CreateSourceItem(
        @StringRes val title: Int,
        @StringRes val description: Int,
        @DrawableRes val image: Int,
        val active: Boolean = true)
