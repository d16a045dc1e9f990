/*
 * One combined snapshot of every color source plus premium status, used to build the list.
 */
package com.obvavo.beam.presentation.editor.baseColorPage

data class ColorsData(val brandColors: List<Int>,
                      val templateColors: List<Int>,
                      val defaultColors: List<Int>,
                      val isPremiumUser: Boolean)
