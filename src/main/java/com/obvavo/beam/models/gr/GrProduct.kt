/*
 * Models a product by its id and name, together with its list of variants.
 */
package com.obvavo.beam.models.gr

data class GrProduct(
    val productId: String,
    val name: String,
    val variants: List<ProductVariant>
)
