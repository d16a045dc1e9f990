/*
 * Names the four corner positions a badge can take.
 */
package com.obvavo.beam.repositories.templates

enum class BadgePosition {
  TOP_LEFT,
  TOP_RIGHT,
  BOTTOM_LEFT,
  BOTTOM_RIGHT
}
