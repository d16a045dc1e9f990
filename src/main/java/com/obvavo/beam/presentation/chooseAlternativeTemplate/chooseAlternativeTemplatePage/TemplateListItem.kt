/*
 * A list entry that wraps one alternative template offered for selection.
 */
package com.obvavo.beam.presentation.chooseAlternativeTemplate.chooseAlternativeTemplatePage

import com.obvavo.beam.models.database.Template

data class TemplateListItem(val template: Template) : AnimationListItem()
