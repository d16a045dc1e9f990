// Stand-in for Firebase Realtime Database (not served): DataSnapshot and MutableData, read through the bean mapper.
package com.google.firebase.database

class DataSnapshot internal constructor(val ref: DatabaseReference, internal val node: Any?, private val ordered: Boolean = false) {
    val key: String? get() = ref.key

    @get:JvmName("value")
    val value: Any? get() = fromTree(node, ordered)

    fun getValue(): Any? = value

    fun <T> getValue(valueType: Class<T>): T? = convert(node, valueType)

    fun exists() = node != null

    fun hasChild(path: String) = getAt(node, splitPath(path)) != null

    fun hasChildren() = node is Map<*, *>

    fun child(path: String) = DataSnapshot(ref.child(path), getAt(node, splitPath(path)))

    val childrenCount: Long get() = ((node as? Map<*, *>)?.size ?: 0).toLong()

    /** In query order for a query's snapshot, otherwise in key order. */
    val children: Iterable<DataSnapshot>
        get() = (node as? Map<*, *>)?.keys?.map { it as String }?.let { if (ordered) it else it.sortedWith(KEY_ORDER) }
            ?.map { DataSnapshot(ref.child(it), node[it]) } ?: emptyList()

    override fun toString() = "DataSnapshot { key = $key, value = $value }"
}

class MutableData internal constructor(internal var node: Any?) {
    var value: Any?
        get() = fromTree(node)
        set(value) {
            node = toTree(value, System.currentTimeMillis())
        }

    fun <T> getValue(valueType: Class<T>): T? = convert(node, valueType)
}
