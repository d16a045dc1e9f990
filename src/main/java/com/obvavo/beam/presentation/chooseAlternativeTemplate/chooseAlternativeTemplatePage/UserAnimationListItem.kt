/*
 * The list entry holding the user's current animation together with its template, shown ahead of
 * the alternatives.
 */
package com.obvavo.beam.presentation.chooseAlternativeTemplate.chooseAlternativeTemplatePage

import com.obvavo.beam.models.database.Template
import com.obvavo.bodymovin.models.Animation

data class UserAnimationListItem(val animation: Animation, val template: Template) : AnimationListItem()
