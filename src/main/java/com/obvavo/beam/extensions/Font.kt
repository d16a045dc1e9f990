/*
 * Joins the font family and style with a hyphen, such as Roboto-Bold.
 */
package com.obvavo.beam.extensions

import com.obvavo.bodymovin.models.animation.Font

inline val Font.fullName: String get() = "$fontFamily-$fontStyle"
