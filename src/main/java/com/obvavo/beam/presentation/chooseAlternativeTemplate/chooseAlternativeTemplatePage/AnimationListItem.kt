/*
 * Root of the item kinds shown in the template page's list.
 */
package com.obvavo.beam.presentation.chooseAlternativeTemplate.chooseAlternativeTemplatePage

sealed class AnimationListItem
