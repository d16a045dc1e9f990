/*
 * Firebase snapshot readers that fall back to defaults, or throw KeyNotFoundError when the value
 * is absent.
 */
package com.obvavo.beam.extensions

import com.obvavo.beam.models.database.HasKey
import com.obvavo.beam.repositories.KeyNotFoundError
import com.google.firebase.database.DataSnapshot
import kotlin.reflect.KClass

/**
 * Deserialises the value, then copies the snapshot's key into it, since the key is not part of the
 * stored value.
 */
fun <Z: HasKey> DataSnapshot.mapToHasKeyType(childClass:KClass<Z>): Z {
    return getValueSafe(childClass.java).apply {
        this.key = this@mapToHasKeyType.key!!
    }
}

fun DataSnapshot.getBooleanValue() = getValue(Boolean::class.javaPrimitiveType!!) ?: false

fun DataSnapshot.getStringValue() = getValue(String::class.java) ?: ""

fun <T>DataSnapshot.getArrayValue(): List<T> = getValue() as List<T>? ?: emptyList()

fun <T>DataSnapshot.getValueSafe(type: Class<T>): T {
    return this.getValue(type) ?: throw KeyNotFoundError(this.ref.toString())
}
