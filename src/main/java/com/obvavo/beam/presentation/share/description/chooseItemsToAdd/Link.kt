/*
 * A selectable entry identified only by its string resource id.
 */
package com.obvavo.beam.presentation.share.description.chooseItemsToAdd

data class Link(val title: Int)
