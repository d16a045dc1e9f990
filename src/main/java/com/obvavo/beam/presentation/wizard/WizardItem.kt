/*
 * Models the item kinds of a wizard: singleton markers, resource-id titles and labels, text, image
 * files, and entries carrying a maximum count.
 */
package com.obvavo.beam.presentation.wizard

import java.io.File

/**
 * Being sealed, a when expression over these items can be exhaustive without an else branch.
 */
sealed class WizardItem {

    object Empty: WizardItem()

    object Divider: WizardItem()

    data class Title(val textRes: Int): WizardItem()

    data class Text(val text: String): WizardItem()

    data class EmptyText(val max: Int): WizardItem()

    object AddText: WizardItem()

    data class Image(val file: File): WizardItem()

    data class EmptyImage(val max: Int): WizardItem()

    object AddImage: WizardItem()

    data class MaxItemsLabel(val textRes: Int, val max: Int): WizardItem()
}
