/*
 * Three background kinds with lowercase constant names: solid, image or none.
 */
package com.obvavo.beam.models.database

enum class BackgroundType {
    solid, image, none
}
