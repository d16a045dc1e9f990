/*
 * Bridges SharedPreferences into RxJava streams and Kotlin property delegates. observe emits Unit
 * once on subscription and again on each change to the given key, or to any key when key is null;
 * observeBoolean turns those signals into freshly read values. The field delegates read with a
 * fixed default when the key is absent and write through an editor's apply, so observers of the
 * same key see those writes.
 */
package com.obvavo.beam.extensions

import android.content.SharedPreferences
import io.reactivex.Observable
import kotlin.Unit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun SharedPreferences.observe(key: String? = null) = Observable.create<Unit> { emitter ->
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (key == null || changedKey == key)
            emitter.onNext(Unit)
    }
    registerOnSharedPreferenceChangeListener(listener)

    // The listener is registered before this initial emission, so a change made right after
    // subscribing still produces a signal.
    emitter.onNext(Unit)
    // Disposing the subscription unregisters the listener.
    emitter.setCancellable {
        unregisterOnSharedPreferenceChangeListener(listener)
    }
}

fun SharedPreferences.observeBoolean(key: String, defaultValue: Boolean = false): Observable<Boolean> {
    // Each value is read when its signal arrives, so a subscriber first gets the stored value or
    // defaultValue.
    return observe(key).map { getBoolean(key, defaultValue) }
}

fun SharedPreferences.fieldBoolean(key: String, defaultValue: Boolean = false) =
        object : ReadWriteProperty<Any, Boolean> {
            override fun getValue(thisRef: Any, property: KProperty<*>): Boolean = getBoolean(key, defaultValue)

            override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
                val editor = edit()
                editor.putBoolean(key, value).apply()
                editor.apply()
            }
        }

fun SharedPreferences.fieldString(key: String): ReadWriteProperty<Any, String> =
        object : ReadWriteProperty<Any, String> {
            // An absent key reads as an empty string; fieldInt and fieldLong likewise fall back to
            // 0.
            override fun getValue(thisRef: Any, property: KProperty<*>): String =
                    getString(key, "")!!

            override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
                val editor = edit()
                editor.putString(key, value).apply()
                editor.apply()
            }
        }

fun SharedPreferences.fieldInt(key: String): ReadWriteProperty<Any, Int> =
        object : ReadWriteProperty<Any, Int> {
            override fun getValue(thisRef: Any, property: KProperty<*>): Int = getInt(key, 0)

            override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
                val editor = edit()
                editor.putInt(key, value).apply()
                editor.apply()
            }
        }

fun SharedPreferences.fieldLong(key: String): ReadWriteProperty<Any, Long> =
        object : ReadWriteProperty<Any, Long> {
            override fun getValue(thisRef: Any, property: KProperty<*>): Long = getLong(key, 0)

            override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
                val editor = edit()
                editor.putLong(key, value).apply()
                editor.apply()
            }
        }
